/*
 * Turns profile policy rule ids into a bulleted text, and turns protocol strings into URLs with a
 * default https scheme.
 */
package ui;

import android.content.Context;

import com.miui.euicc.core.ProfilePolicyRulesId;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public abstract class PolicyTextUtils {
   /**
    * Null or empty input returns one fixed string. Otherwise each id adds one line: [PPR2] gives
    * the header plus "\n\t\t-\t\t" + rules[2] + "\n". Duplicates repeat, and an id not in the map
    * appends "null".
    */
   public static String describePolicyRules(Context context, ProfilePolicyRulesId[] policies) {
      if (policies != null && policies.length >= 1) {
         String[] rules = context.getResources().getStringArray(2130903060);
         Map ruleMap = new HashMap();
         // Entry 0 of the array is skipped, so the array needs at least four entries.
         ruleMap.put(ProfilePolicyRulesId.PPR1, rules[1]);
         ruleMap.put(ProfilePolicyRulesId.PPR2, rules[2]);
         ruleMap.put(ProfilePolicyRulesId.PPR3, rules[3]);
         StringBuilder ruleString = new StringBuilder("\n");
         for (ProfilePolicyRulesId rule : policies) {
            ruleString.append("\t\t-\t\t").append((String)ruleMap.get(rule)).append("\n");
         }
         return context.getString(2131755256) + ruleString.toString();
      }
      return context.getString(2131755637);
   }

   public static URL toUrl(String ppProtocol) {
      try {
         if (!ppProtocol.startsWith("https://") && !ppProtocol.startsWith("http://")) {
            ppProtocol = "https://" + ppProtocol;
         }
         return new URL(ppProtocol);
      } catch (MalformedURLException e) {
         return null;
      }
   }
}
