package com.welvino

import com.welvino.activity.LoginActivity
import com.welvino.activity.MainActivity
import com.welvino.util.AppConstant
import org.junit.Assert.assertEquals
import org.junit.Test

/** J2: a seeded member logs in to home; a wrong password is refused with the server's message. */
class LoginTest : AppTest() {
    @Test
    fun seededMemberLogsIn() {
        val login = start(LoginActivity::class.java)
        login.type(R.id.et_email, "WV1001")
        login.type(R.id.et_password, "pass123")
        login.click(R.id.tv_server_login)
        assertStarts(MainActivity::class.java, nextStarted(login))
        assertEquals("WV1001", prefs.getString(AppConstant.USER_ID, ""))
        assertEquals("9876543210", prefs.getString(AppConstant.MOBILE, ""))
    }

    @Test
    fun wrongPasswordIsRefused() {
        val login = start(LoginActivity::class.java)
        login.type(R.id.et_email, "WV1001")
        login.type(R.id.et_password, "wrong")
        val toast = toastAfter { login.click(R.id.tv_server_login) }
        assertEquals("Invalid User ID or Password", toast)
        assertEquals("", prefs.getString(AppConstant.USER_ID, ""))
    }

    @Test
    fun emptyUserIdIsCaughtBeforeSending() {
        val login = start(LoginActivity::class.java)
        val toast = toastAfter { login.click(R.id.tv_server_login) }
        assertEquals(login.getString(R.string.empty_user_id_error_message), toast)
    }
}
