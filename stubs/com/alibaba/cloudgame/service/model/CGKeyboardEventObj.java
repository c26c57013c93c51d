/* Stand-in type of the cloud-game facade (see ACGGamePaasService.java): a key sent to the game. */
package com.alibaba.cloudgame.service.model;

public class CGKeyboardEventObj {
    public int action;
    public int event;
}
