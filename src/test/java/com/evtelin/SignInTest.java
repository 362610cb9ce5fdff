package com.evtelin;

import com.evtelin.activity.HomeActivity;
import com.evtelin.utils.Preference;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class SignInTest extends AppTestBase {
    @Test
    public void signsInBySmsCodeAndReachesTheHomeScreen() throws Exception {
        HomeActivity home = signIn("9160000001");
        assertNotNull(home);
        assertEquals(backend.getBaseUrl(), Preference.getAPPURL());
    }
}
