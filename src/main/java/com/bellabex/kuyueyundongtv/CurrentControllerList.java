package com.bellabex.kuyueyundongtv;

import java.util.List;

/**
 * The SDK's controller list JSON, as parsed in GameAty.
 */
public class CurrentControllerList {
    public List<Controller> mCurrentControllerList;

    public static class Controller {
        public String id;
    }
}
