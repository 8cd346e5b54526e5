// Stand-in for the Facebook SDK (sign-in service): result of a successful login.
package com.facebook.login;

public class LoginResult {
}
