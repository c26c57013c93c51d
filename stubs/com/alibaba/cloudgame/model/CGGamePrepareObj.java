/* Stand-in type of the cloud-game facade (see ACGGamePaasService.java): what prepare takes. */
package com.alibaba.cloudgame.model;

public class CGGamePrepareObj {
    public boolean enableCustomGamePad;
    public String userId;
    public String token;
    public int userLevel;
    public String mixGameId;
    public boolean disableAutoAdapterView;
    public boolean disableAutoReConnectInGame;
    public boolean bitrateAdaption;
    public String region;
    public String gameSession;
    public String gameCmdParam;
}
