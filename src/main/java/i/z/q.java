package i.z;

import i.v.d.j_2;
import i.w.e_2;

public class q extends p_2 {
   /**
    * A negative n is rejected with IllegalArgumentException before any substring is taken.
    */
   public static final String w0(String $this$take, int n) {
      j_2.e($this$take, "$this$take");
      boolean nonNegative = n >= 0;
      if (!nonNegative) {
         String message = "Requested character count " + n + " is less than zero.";
         throw new IllegalArgumentException(message.toString());
      } else {
         int endIndex = e_2.c(n, $this$take.length());
         String result = $this$take.substring(0, endIndex);
         j_2.d(result, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");
         return result;
      }
   }
}
