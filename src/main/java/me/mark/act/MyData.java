/*
 * Holds the screen width in a static field; Mine.one sets it directly.
 */
package me.mark.act;

public class MyData {
   public static int Width; 
   public void setW(int wd){
	   Width=wd;
   }
}
