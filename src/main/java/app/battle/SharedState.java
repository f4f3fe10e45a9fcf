/*
 * Holds static, process-wide slots for a pending string, a pending byte array and an untyped list,
 * which any caller can replace.
 */
package app.battle;

import java.util.ArrayList;
import java.util.List;

public final class SharedState {

   public static String pendingText = "";
   public static byte[] pendingBytes = null;
   public static List items = new ArrayList();


   public static void setPendingText(String newText) {
      pendingText = newText;
   }


   public static void setPendingBytes(byte[] newBytes) {
      pendingBytes = newBytes;
   }
}
