// Stand-in for the channel SDK (sign-in and billing service, outside code): the game's ids.
package cn.uc.gamesdk.open;

public class GameParamInfo {
	private int cpId;
	private int gameId;
	private int serverId;
	private UCOrientation orientation;

	public int getCpId() {
		return cpId;
	}

	public void setCpId(int cpId) {
		this.cpId = cpId;
	}

	public int getGameId() {
		return gameId;
	}

	public void setGameId(int gameId) {
		this.gameId = gameId;
	}

	public void setServerId(int serverId) {
		this.serverId = serverId;
	}

	public void setOrientation(UCOrientation orientation) {
		this.orientation = orientation;
	}
}
