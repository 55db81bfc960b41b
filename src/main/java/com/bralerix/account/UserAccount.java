package com.bralerix.account;

public class UserAccount {
}
