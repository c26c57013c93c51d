/* Stand-in type of the cloud-game facade (see ACGGamePaasService.java): a mouse event sent to the game. */
package com.alibaba.cloudgame.service.model;

public class CGMouseEventObj {
    public int action;
    public int event;
    public int xValue;
    public int yValue;
}
