package com.bralerix.ikeyboarduirestruct.pageddragdropgrid;

public class SelectorGridFactory {
}
