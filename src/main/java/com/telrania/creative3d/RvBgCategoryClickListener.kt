/*
 * Handles a tap on a background category cell. When the network is up, it stores the category's
 * refcode as an integer on the activity, shows a progress dialog and an ad, and loads that
 * category's backgrounds. In every case it then marks the tapped cell as selected and redraws the
 * list.
 */
package com.telrania.creative3d

import android.view.View
import android.widget.Toast

internal class RvBgCategoryClickListener(private val adapter: CollageActivity.RvBgCategoryAdapter, private val holder: CollageActivity.RvBgCategoryAdapter.ViewHolder) : View.OnClickListener {

    override fun onClick(view: View) {
        // A negative position means the cell is no longer bound to a row, so the click is ignored.
        if (holder.adapterPosition < 0) return
        if (adapter.activity!!.myUtils.isNetworkAvailable) {
            adapter.activity!!.mBgRef=Integer.parseInt(adapter.activity!!.mBackgroundCategoryList[holder.adapterPosition].refcode)
            adapter.activity!!.showProgressDialog("Loading Backgrounds..")
            adapter.activity!!.showStkAd()
            adapter.activity!!.loadBackgroundImages(Integer.parseInt(adapter.activity!!.mBackgroundCategoryList[holder.adapterPosition].refcode))
        } else {
            Toast.makeText(adapter.activity, "Please Enable Internet", Toast.LENGTH_SHORT).show()
        }
        // The tapped position is stored as selected even when offline and nothing was loaded.
        adapter.mBgId=holder.adapterPosition
        adapter.notifyDataSetChanged()
    }
}
