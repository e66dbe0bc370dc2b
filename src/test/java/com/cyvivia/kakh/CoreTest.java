/*
 * Exercises the app's view models, repositories and Retrofit client against the test backend
 * without building any screen. It covers the version check, registration followed by login with
 * the code the backend issued, and how HandleError turns HTTP errors and connection failures into
 * user-facing messages. Each view model result is collected through Server.await.
 */
package com.cyvivia.kakh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cyvivia.kakh.remote.data.models.Login;
import com.cyvivia.kakh.remote.data.models.Register;
import com.cyvivia.kakh.remote.data.models.ResponseDataObject;
import com.cyvivia.kakh.remote.data.models.Version;
import com.cyvivia.kakh.utils.HandleError;
import com.cyvivia.kakh.viewmodel.AuthorizeViewModel;
import com.cyvivia.kakh.viewmodel.SettingViewModel;

import java.io.IOException;
import java.net.ConnectException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Response;

/** The app's core (view model → repository → Retrofit) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    private Application app;

    @Before
    public void setUp() {
        Server.backend();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void checkVersionReturnsTheServersVersion() {
        // The backend's version is set first, so the value read back can only have come from the
        // server.
        Server.backend().version.student_android_version = "3";
        ResponseDataObject<Version> response = Server.await(new SettingViewModel(app).checkVersion());
        assertTrue(response.success);
        assertEquals("3", response.data.student_android_version);
    }

    @Test
    public void registerThenLoginWithTheIssuedCodeGivesAToken() {
        AuthorizeViewModel viewModel = new AuthorizeViewModel(app);
        ResponseDataObject<Register> registered = Server.await(viewModel.register("09120000001"));
        assertTrue(registered.success);
        // The code the backend itself issued, which the register response must echo in activeCode.
        int code = Server.backend().codeFor("09120000001");
        assertEquals(code, registered.data.activeCode);

        ResponseDataObject<Login> login = Server.await(viewModel.login("09120000001", String.valueOf(code), "test", ""));
        assertTrue(login.success);
        assertEquals("Bearer", login.data.tokenType);
        // The returned access token must be one the backend has recorded.
        assertTrue(Server.backend().tokens.containsKey(login.data.accessToken));
    }

    @Test
    public void errorsAreMappedToMessages() {
        // a 422 with "errors": the first entry of the last key
        ResponseDataObject<Register> invalid = Server.await(new AuthorizeViewModel(app).register("12"));
        assertFalse(invalid.success);
        assertEquals(422, invalid.code);
        assertEquals("شماره موبایل معتبر نیست", invalid.message);

        // a 500: a fixed text, whatever the body
        Response<Object> failed = Response.error(500, ResponseBody.create(MediaType.parse("application/json"), "{\"message\":\"x\"}"));
        // The message x in the body does not appear; the fixed internal_server_error text is used
        // instead.
        assertEquals(app.getString(R.string.internal_server_error), new HandleError<>().onError(failed).message);

        // a refused connection, and no network at all
        assertEquals(app.getString(R.string.problem_connection), new HandleError<>().onFailure(new ConnectException("refused")).message);
        assertEquals(app.getString(R.string.no_internet), new HandleError<>().onFailure(new IOException("No network")).message);
    }
}
