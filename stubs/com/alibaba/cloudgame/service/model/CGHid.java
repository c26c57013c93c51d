/* Stand-in type of the cloud-game facade (see ACGGamePaasService.java): the input devices. */
package com.alibaba.cloudgame.service.model;

public enum CGHid {
    HID_VIRTUAL("virtual"),
    HID_TOUCH("touch"),
    HID_PHYSICAL("physical"),
    HID_MOUSE("mouse"),
    HID_KEYBOARD("keyboard");

    private final String desc;

    CGHid(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }
}
