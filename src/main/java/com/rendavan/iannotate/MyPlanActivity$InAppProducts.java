/*
 * Plan tiers whose ordinals (FREE 0, STARTER 1, PRO 2) tag the purchase buttons.
 */
package com.rendavan.iannotate;

enum MyPlanActivity$InAppProducts {
	FREE, STARTER, PRO
}
