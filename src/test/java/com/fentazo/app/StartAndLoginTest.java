package com.fentazo.app;

import android.widget.Button;

import com.fentazo.app.activities.LoginActivity;
import com.fentazo.app.activities.MainActivity;
import com.fentazo.app.activities.WebActivity;

import org.junit.Test;

import stubs.hosts.AuthHost;
import stubs.hosts.Hosts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1 start-up, J2 log in. */
public class StartAndLoginTest extends AppTest {
    @Test
    public void logsInWithTheAccountAndOpensTheMainScreen() {
        LoginActivity login = launch();
        Button button = login.findViewById(R.id.loginButton);
        assertFalse(button.isEnabled());
        typeAndLogIn(login, AuthHost.ACCOUNT_EMAIL, AuthHost.ACCOUNT_PASSWORD);
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
    }
}
