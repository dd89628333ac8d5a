/*
 * Checks how failures reach listeners and what message they carry. The two REST tests send
 * requests that the stub server refuses, and they capture the exception handed to onFailure
 * through TestApp.fetch; their onResult bodies are empty because only the failure is expected. The
 * last test builds GenericException directly from a StatusError to show the order in which a
 * message is chosen and when an exception counts as thrown rather than as a server answer.
 */
package com.nornetia.network.error;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.model.ErrorDetail;
import com.nornetia.model.StatusError;
import com.nornetia.model.user.UserConnectionResult;
import com.nornetia.model.user.UserLogin;
import com.nornetia.model.user.UserSignup;
import com.nornetia.network.RestApiUser;
import com.nornetia.testing.StubServerRule;
import com.nornetia.testing.TestApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.net.ConnectException;
import java.util.ArrayList;

/**
 * The server's error answers as the REST classes hand them on (status, field errors, message), and
 * the message rules the screens show.
 */
@RunWith(AndroidJUnit4.class)
public class ErrorMappingTest {

    @Rule
    public StubServerRule mServer = new StubServerRule();

    @Test
    public void refusedLoginCarriesStatusAndServerMessage() {
        UserLogin login = new UserLogin();
        login.email = "demo@example.com";
        login.password = "wrong-password";
        // The login is refused with 401, and the exception keeps that status, the server's message
        // and the per-field error code for password.
        LoginException exception = TestApp.fetch(failure -> restApiUser().loginUser(new RestApiUser.OnLoginUserListener() {
            @Override
            public void onResult(RestApiUser.LoginResultCode resultCode, UserConnectionResult response) {
            }

            @Override
            public void onFailure(LoginException e) {
                failure.accept(e);
            }
        }, login));
        assertEquals(401, exception.getStatusCode());
        assertEquals("Wrong email or password", exception.getMessage());
        // isStatusErrorFieldFound matches a field name together with its error code, here
        // "Invalid" on password.
        assertTrue(exception.isStatusErrorFieldFound("password", "Invalid"));
    }

    @Test
    public void signupWithAUsedEmailNamesTheField() {
        UserSignup signup = new UserSignup();
        signup.email = "demo@example.com";
        signup.password = "secret99";
        signup.firstname = "Demo";
        signup.lastname = "Again";
        SignupException exception = TestApp.fetch(failure -> restApiUser().signupUser(new RestApiUser.OnSignupUserListener() {
            @Override
            public void onResult(RestApiUser.SignupResultCode resultCode, UserConnectionResult response) {
            }

            @Override
            public void onFailure(SignupException e) {
                failure.accept(e);
            }
        }, signup));
        assertEquals(422, exception.getStatusCode());
        assertTrue(exception.isStatusErrorFieldFound("email", "Uniqueness"));
        assertEquals("This email is already used by an account", exception.getStatusErrorFieldMessage("email"));
        // A field that the server did not flag gives an empty string, not null.
        assertEquals("", exception.getStatusErrorFieldMessage("password"));
    }

    @Test
    public void messageComesFromDetailsThenTheErrorThenTheCause() {
        StatusError error = new StatusError();
        error.message = "Invalid data";
        error.errors = new ArrayList<>();
        ErrorDetail silent = new ErrorDetail();
        silent.field = "email";
        error.errors.add(silent);
        // The only detail has a field but no message, so the message falls back to the
        // StatusError's own "Invalid data".
        assertEquals("Invalid data", new GenericException(422, error).getMessage());

        ErrorDetail detail = new ErrorDetail();
        detail.message = "Enter a valid email";
        error.errors.add(detail);
        // Once a detail with a message is present, that message is used instead of the error's
        // message, even though another detail comes before it.
        assertEquals("Enter a valid email", new GenericException(422, error).getMessage());

        // A connection failure with no status maps to the app's offline text instead of the
        // exception's own message, and it is marked as thrown.
        GenericException offline = new GenericException(new ConnectException("Failed to connect to /127.0.0.1:1"));
        assertEquals(MyApplication.getInstance().getString(R.string.no_internet_connection_subtitle), offline.getMessage());
        assertTrue(offline.isThrowableException());
        // An exception built from a status and a StatusError is not marked as thrown, even with
        // status 500.
        assertFalse(new GenericException(500, error).isThrowableException());
    }

    /**
     * Resolves the user REST API from the app's provider on each call.
     */
    private static RestApiUser restApiUser() {
        return TestApp.api().provideRestApiUser();
    }
}
