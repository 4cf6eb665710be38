/*
 * Binds a list of product styles to grid cells, showing the style image through Glide when a URL
 * is present and the product name otherwise. updateData replaces the whole list and redraws it.
 * Each bind also sizes the cell's image frame to a square.
 */
package com.welrato.app.ui.notifications

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.welrato.app.R
import com.welrato.app.http.model.ProductStyle

class ProductAdapter(private var items: List<ProductStyle>) :
    RecyclerView.Adapter<ProductAdapter.ProductViewHolder>() {

    fun updateData(newItems: List<ProductStyle>) {
        items = newItems
        // No per-item change information is computed, so every visible cell is rebound.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_product, parent, false)
        return ProductViewHolder(view)
    }

    override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {
        // Keep the image area square once the item width is known
        holder.itemView.post {
            val width = holder.itemView.width
            if (width > 0) {
                val frameLayout = holder.itemView.findViewById<FrameLayout>(R.id.frameLayout)
                val params = frameLayout.layoutParams
                // Params are reassigned only when the height differs, so rebinding an already
                // square cell requests no new layout.
                if (params.height != width) {
                    params.height = width
                    frameLayout.layoutParams = params
                }
            }
        }
        val item = items[position]

        // Both branches set both visibilities because a recycled holder keeps the state left by
        // its previous item.
        if (!item.styleAvatarUrl.isNullOrEmpty()) {
            holder.productImage.visibility = View.VISIBLE
            holder.productName.visibility = View.GONE
            Glide.with(holder.productImage.context)
                .load(item.styleAvatarUrl)
                .into(holder.productImage)
        } else {
            holder.productImage.visibility = View.GONE
            holder.productName.visibility = View.VISIBLE
            holder.productName.text = item.productName
        }
    }

    override fun getItemCount(): Int = items.size

    /**
     * The two views are looked up once per holder rather than on every bind.
     */
    inner class ProductViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val productImage: ImageView = itemView.findViewById(R.id.productImage)
        val productName: TextView = itemView.findViewById(R.id.productName)

    }
}
