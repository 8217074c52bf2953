// Stand-in for the com.mingle skin library (not served): the two skin styles.
package com.mingle.skin;

public enum SkinStyle {
    Dark, Light
}
