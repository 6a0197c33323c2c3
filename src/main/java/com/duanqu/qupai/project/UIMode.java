/*
 * The two UI modes a UIConfig can hold.
 */
package com.duanqu.qupai.project;

public enum UIMode {
    RECORDER,
    EDITOR
}
