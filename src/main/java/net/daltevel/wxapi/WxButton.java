package net.daltevel.wxapi;

/**
 * The WeChat button that sent the last auth request: signing in, or binding WeChat to the
 * signed-in account.
 */
public enum WxButton {
    LOGIN, BIND
}
