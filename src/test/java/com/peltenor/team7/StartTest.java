package com.peltenor.team7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.quicksdk.activity.MainLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshDevice();
    }

    @Test
    public void startStoresGameDataRunsEgretAndOpensLogin() {
        MainActivity main = AppTestSupport.startEgretGame();
        MyApplication app = (MyApplication) main.getApplication();
        assertEquals(StandInServer.GAME_API, app.getGameApi());
        assertEquals(StandInServer.APP_ID, app.getGameId());
        assertEquals(StandInServer.GAME_API, AppTestSupport.engine().getGameUrl());
        AppTestSupport.follow(main, MainLoginActivity.class);
    }
}
