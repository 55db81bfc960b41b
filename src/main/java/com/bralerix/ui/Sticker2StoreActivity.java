package com.bralerix.ui;

public class Sticker2StoreActivity {
}
