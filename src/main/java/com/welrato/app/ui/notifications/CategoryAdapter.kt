/*
 * Lists category names in single-select style. The selected row is marked with isSelected, and a
 * tap moves the mark and reports the new index to the caller. updateData swaps in a new list and
 * resets the selection to the first row.
 */
package com.welrato.app.ui.notifications

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welrato.app.R

/**
 * The category names; a tap marks that row selected and reports its index.
 */
class CategoryAdapter(
    private var names: List<String>,
    private val onSelected: (Int) -> Unit
) : RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder>() {

    /**
     * Index 0 is selected from the start, even before any list is shown.
     */
    private var selectedIndex = 0

    // A new list starts with its first category selected, as NotificationsFragment loads it.
    fun updateData(newNames: List<String>) {
        names = newNames
        // Resetting to 0 keeps the index within range when the new list is shorter than the old
        // one.
        selectedIndex = 0
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.category_item, parent, false)
        return CategoryViewHolder(view as TextView)
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        holder.categoryTextView.text = names[position]
        // Selection is shown only through isSelected, so the row layout's selected-state styling
        // makes it visible.
        holder.categoryTextView.isSelected = position == selectedIndex
        holder.categoryTextView.setOnClickListener {
            // The position is read at click time, not captured at bind time, so it stays correct
            // after items move; during a removal it is NO_POSITION and the tap is ignored.
            val index = holder.bindingAdapterPosition
            if (index == RecyclerView.NO_POSITION) return@setOnClickListener
            val previous = selectedIndex
            selectedIndex = index
            // Example: row 0 selected, tap row 2; rows 0 and 2 are rebound and onSelected(2)
            // fires. Tapping the selected row rebinds it and still reports it again.
            notifyItemChanged(previous)
            notifyItemChanged(index)
            onSelected(index)
        }
    }

    override fun getItemCount(): Int = names.size

    class CategoryViewHolder(val categoryTextView: TextView) : RecyclerView.ViewHolder(categoryTextView)
}
