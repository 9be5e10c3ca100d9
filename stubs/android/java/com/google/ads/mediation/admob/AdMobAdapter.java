// Stand-in for the AdMob mediation adapter class: only its Class is used, as the key of the
// network extras bundle in AdRequest.Builder.b.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
