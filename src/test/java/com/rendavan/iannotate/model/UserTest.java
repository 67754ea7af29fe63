package com.rendavan.iannotate.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UserTest {

    /** Which plan [free, basic, pro] an account with this tier and active flag is in. */
    private static String plan(String tier, boolean active) {
        User user = new User();
        user.setTier(tier);
        user.setActive(active);
        return "" + user.isInFreePlan() + user.isInBasicPlan() + user.isInProPlan();
    }

    /** A paid plan needs its exact tier name and an active account; everything else is the free plan. */
    @Test
    public void paidPlanNeedsAnActiveKnownTier() {
        assertEquals("falsefalsetrue", plan(User.TIER_PRO, true));
        assertEquals("falsetruefalse", plan(User.TIER_BASIC, true));
        assertEquals("truefalsefalse", plan(User.TIER_PRO, false));
        assertEquals("truefalsefalse", plan(User.TIER_BASIC, false));
        assertEquals("truefalsefalse", plan(User.TIER_FREE, true));
        assertEquals("truefalsefalse", plan(null, true));
        assertEquals("truefalsefalse", plan("Professional", true));
        assertEquals("truefalsefalse", plan("pro", true));
    }
}
