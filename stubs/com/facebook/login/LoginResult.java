// Stand-in for the Facebook SDK's LoginResult: no Facebook login back end is reached, so none is ever produced; the app only passes it along.
package com.facebook.login;

/** The outcome of a successful Facebook login; the app reads nothing from it. */
public class LoginResult {
}
