/*
 * Shows one list of Feedback rows in item_accepted_feedback. updateData swaps the whole list and
 * redraws every row. Each bind writes all four texts, and a null time or author becomes an empty
 * string so that a recycled row drops its old text.
 */
package com.welrato.app.ui.Dashboard

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welrato.app.R
import com.welrato.app.http.model.Feedback

/**
 * Lists one page of accepted feedback: its text, type, time and author.
 */
class FeedbackAdapter(private var items: List<Feedback>) :
    RecyclerView.Adapter<FeedbackAdapter.FeedbackViewHolder>() {

    /**
     * Only the reference is replaced, with no diffing, so every visible row is rebound even when
     * most items are unchanged.
     */
    fun updateData(newItems: List<Feedback>) {
        items = newItems
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeedbackViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_accepted_feedback, parent, false)
        return FeedbackViewHolder(view)
    }

    override fun onBindViewHolder(holder: FeedbackViewHolder, position: Int) {
        val item = items[position]
        holder.feedbackText.text = item.content
        holder.feedbackTypeText.text = item.tag
        // An empty string rather than null makes a reused holder show nothing instead of the
        // previous item's time.
        holder.feedbackTimeText.text = item.create_at ?: ""
        holder.userNameText.text = item.user_name ?: ""
    }

    override fun getItemCount(): Int = items.size

    /**
     * The four TextViews are looked up once per holder and reused on every bind.
     */
    class FeedbackViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val feedbackText: TextView = itemView.findViewById(R.id.feedbackText)
        val feedbackTypeText: TextView = itemView.findViewById(R.id.feedbackTypeText)
        val feedbackTimeText: TextView = itemView.findViewById(R.id.feedbackTimeText)
        val userNameText: TextView = itemView.findViewById(R.id.userNameText)
    }
}
