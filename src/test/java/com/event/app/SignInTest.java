package com.event.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.activity.MainActivity;
import com.app.resources.AppResources.ViewIds;

import org.junit.Test;

public class SignInTest extends AppTestCase {

    @Test
    public void signInWithPasswordThenChooseEvent() {
        MainActivity app = launch();
        tap(app, "Already a member? Sign in");
        type(app, ViewIds.login_email_edit_text, "asha@example.com");
        type(app, ViewIds.login_password_edit_text, "asha123");
        tap(app, "Sign In");
        settle();
        System.out.println("AFTER SIGN IN:\n" + screenText(app));
        MainActivity next = null;
        try { next = follow(app, MainActivity.class); } catch (Throwable t) { System.out.println("no follow " + t); }
        if (next != null) {
            settle();
            System.out.println("NEXT:\n" + screenText(next));
            tap(next, ViewIds.select_event);
            MainActivity main = follow(next, MainActivity.class);
            settle(); settle();
            System.out.println("MAIN:\n" + screenText(main));
            try { AppStart.save(root(main), "target/main.png"); } catch (Exception e) { throw new RuntimeException(e); }
        }
    }
}
