package com.bralerix.gravity;

public class GravityView {
}
