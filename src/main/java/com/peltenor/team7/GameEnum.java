/*
 * Integer action codes that BaseActivity passes to callGameCommand to tell the game which result
 * it is getting.
 */
package com.peltenor.team7;

public interface GameEnum {
    // 登录成功 (3)
    int ACTION_LOGIN_SUCCESS = 3;
    // 切换账号 (5)
    int ACTION_ACCOUNT_SWITCH = 5;
    // 充值成功 (7)
    int ACTION_PAY_SUCCESS = 7;
    // 充值失败 (8)
    int ACTION_PAY_FAIL = 8;
    // Rating
    int ACTION_RATING = 12;
}
