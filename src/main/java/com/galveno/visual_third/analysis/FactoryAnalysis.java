/*
 * Maps an integer category code to a new analysis object. create switches on each class's CODE
 * constant and builds a fresh instance with the given Context, with no caching between calls.
 * Nineteen codes go to classes in the category package, and two, 11 and 18, go to Monthly and
 * Weekly in this package.
 */
package com.galveno.visual_third.analysis;

import android.content.Context;

import com.galveno.visual_third.analysis.category.Alcohol;
import com.galveno.visual_third.analysis.category.Beauty;
import com.galveno.visual_third.analysis.category.Cafe;
import com.galveno.visual_third.analysis.category.Culture;
import com.galveno.visual_third.analysis.category.Education;
import com.galveno.visual_third.analysis.category.FamilyEvent;
import com.galveno.visual_third.analysis.category.Finance;
import com.galveno.visual_third.analysis.category.Food;
import com.galveno.visual_third.analysis.category.HealthCare;
import com.galveno.visual_third.analysis.category.Leports;
import com.galveno.visual_third.analysis.category.Livings;
import com.galveno.visual_third.analysis.category.Mart;
import com.galveno.visual_third.analysis.category.Online;
import com.galveno.visual_third.analysis.category.Shopping;
import com.galveno.visual_third.analysis.category.Transport;
import com.galveno.visual_third.analysis.category.Travel;
import com.galveno.visual_third.analysis.category.Uncate;
import com.galveno.visual_third.analysis.category.Withdraw;
import com.galveno.visual_third.analysis.category.WithdrawMoving;

public class FactoryAnalysis {
    /**
     * Every CODE used in the cases is a static final int set from a literal, so it is a
     * compile-time constant usable as a case label. A new category needs a CODE distinct from all
     * 21 listed here, since a repeated label does not compile.
     */
    public static AbstractAnalysis create(Context context, int category) {
        switch (category) {
            // Code 10 yields Uncate both here and through the fallback below, so a caller cannot
            // tell an explicit 10 from an unknown code by the returned type.
            case Uncate.CODE:
                return new Uncate(context);
            case Food.CODE:
                return new Food(context);
            case Alcohol.CODE:
                return new Alcohol(context);
            case Cafe.CODE:
                return new Cafe(context);
            case Mart.CODE:
                return new Mart(context);
            case Online.CODE:
                return new Online(context);
            case Shopping.CODE:
                return new Shopping(context);
            case Beauty.CODE:
                return new Beauty(context);
            case Livings.CODE:
                return new Livings(context);
            case Transport.CODE:
                return new Transport(context);
            case Education.CODE:
                return new Education(context);
            case Leports.CODE:
                return new Leports(context);
            case Finance.CODE:
                return new Finance(context);
            case HealthCare.CODE:
                return new HealthCare(context);
            case Travel.CODE:
                return new Travel(context);
            case Culture.CODE:
                return new Culture(context);
            case FamilyEvent.CODE:
                return new FamilyEvent(context);
            case Withdraw.CODE:
                return new Withdraw(context);
            case WithdrawMoving.CODE:
                return new WithdrawMoving(context);

            // Monthly and Weekly have package-private constructors, which this factory can call
            // only because it shares their package.
            case Monthly.CODE:
                return new Monthly(context);
            case Weekly.CODE:
                return new Weekly(context);
        }

        // Any code without a case, such as 99, falls back to Uncate, so create never returns
        // null. create(ctx, 26) gives Alcohol.
        return new Uncate(context);
    }
}
