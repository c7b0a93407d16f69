/*
 * Builds Google Mobile Ads banners inside a container view that the caller supplies, and starts
 * loading them. Each method creates a new ad view and sets its unit id and size. It then attaches
 * a listener for a failed load, adds the ad view to the container and requests an ad. The
 * container must be a RelativeLayout for both setAdView overloads and a LinearLayout for
 * setLargeAdView, because each method casts it to that type.
 */
package hu.calreno.ladiesdiary.helpers

import android.content.Context
import android.graphics.PorterDuff
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView

import hu.calreno.ladiesdiary.R

class Banner {
    companion object {
        /**
         * Standard banner in a RelativeLayout. The container is shown with the banner_bg color
         * while the ad loads. If loading fails, the background becomes the banner drawable, so the
         * slot is not left blank.
         */
        fun setAdView(ctx: Context, parentview: View, unitId: String) {
            val mAdView = AdManagerAdView(ctx)
            val mAdParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
            mAdView.adUnitId = unitId

            val adSize= AdSize.BANNER
            mAdView.setAdSizes(adSize)
            mAdView.adListener = object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    (parentview as RelativeLayout).setBackground(ContextCompat.getDrawable(ctx, R.drawable.banner))
                    parentview.invalidate()
                    super.onAdFailedToLoad(adError)
                }
            }
            (parentview as RelativeLayout).visibility = View.VISIBLE
            parentview.setBackgroundColor(ContextCompat.getColor(ctx, R.color.banner_bg))
            // backgroundTintMode exists only from API 21, so older devices keep the plain
            // background color.
            if (Build.VERSION.SDK_INT >= 21) {
                parentview.backgroundTintMode = PorterDuff.Mode.DST_ATOP
            }
            parentview.addView(mAdView, mAdParams)
            val adRequest = AdManagerAdRequest.Builder().build()
            mAdView.loadAd(adRequest)
        }
        /**
         * Large banner that fills a LinearLayout. A failed load hides the container with GONE
         * instead of showing a fallback image.
         */
        fun setLargeAdView(ctx: Context, parentview: View, unitId: String) {
            val mAdView = AdView(ctx)
            val mAdParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            mAdView.adUnitId = unitId
            mAdView.setAdSize(AdSize.LARGE_BANNER)
            mAdView.adListener = object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    parentview.visibility = View.GONE
                    super.onAdFailedToLoad(adError)
                }
            }
            (parentview as LinearLayout).removeAllViews()

            parentview.addView(mAdView, mAdParams)
            val adRequest = AdRequest.Builder().build()
            mAdView.loadAd(adRequest)
        }

        /**
         * Works like the three-argument setAdView, but the ad fills the container in both
         * directions and the caller chooses the fallback drawable. Passing -1 keeps the banner_bg
         * color when loading fails.
         */
        fun setAdView(ctx: Context, parentview: View, unitId: String, default_banner: Int) {
            val mAdView = AdManagerAdView(ctx)
            val mAdParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
            mAdView.adUnitId = unitId

            val adSize= AdSize.BANNER
            mAdView.setAdSizes(adSize)
            mAdView.adListener = object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    if (default_banner != -1) {
                        (parentview as RelativeLayout).setBackground(ContextCompat.getDrawable(ctx, default_banner))
                        // The empty listener makes the container clickable, so taps on the
                        // fallback image are consumed and do nothing.
                        parentview.setOnClickListener{
                        }
                        parentview.invalidate()

                    }
                    super.onAdFailedToLoad(adError)
                }
            }
            (parentview as RelativeLayout).visibility = View.VISIBLE
            parentview.setBackgroundColor(ContextCompat.getColor(ctx, R.color.banner_bg))
            if (Build.VERSION.SDK_INT >= 21) {
                parentview.backgroundTintMode = PorterDuff.Mode.DST_ATOP
            }
            parentview.addView(mAdView, mAdParams)
            val adRequest = AdManagerAdRequest.Builder().build()
            mAdView.loadAd(adRequest)
        }
    }
}
