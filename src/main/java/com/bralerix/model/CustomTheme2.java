package com.bralerix.model;

public class CustomTheme2 {
}
