/*
 * Capitalizes text: first character upper case, the rest lower case.
 */
package com.MineRio.softInput;

public class Util
{
    public static String Capitalize(String text)
    {
        // For example "hELLO" becomes "Hello"; strings shorter than two characters, such as "a",
        // come back unchanged.
        if (text.length() >= 2)
            text = text.substring(0, 1).toUpperCase() + text.substring(1).toLowerCase();
        return text;
    }
}
