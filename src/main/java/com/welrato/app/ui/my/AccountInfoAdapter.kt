/*
 * Binds a list of AccountInfo rows into account_item views and picks each row's layout by
 * comparing its title with localized string resources. The avatar row shows an image loaded from
 * value through Glide. Every other row shows value as text, with an arrow. Clicks go to
 * onItemClick, except a WeChat row whose value equals the bound string, whose click goes to the
 * optional unbind callback.
 */
package com.welrato.app.ui.my

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.welrato.app.R

class AccountInfoAdapter(
    private val accountInfoList: List<AccountInfo>,
    private val onItemClick: (AccountInfo) -> Unit,
    private val onUnbindWeChatClick: (() -> Unit)? = null
) : RecyclerView.Adapter<AccountInfoAdapter.AccountViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AccountViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.account_item, parent, false)
        return AccountViewHolder(view)
    }

    override fun onBindViewHolder(holder: AccountViewHolder, position: Int) {
        val item = accountInfoList[position]
        val context = holder.itemView.context

        holder.titleText.text = item.title

        // The row type depends on exact text equality with the current locale's string, so any
        // other title falls into the text branch.
        val isAvatar = item.title == context.getString(R.string.title_avatar)
        if (isAvatar) {
            // Each visibility is set in both branches because holders are recycled: a holder that
            // last showed the avatar row may next show a text row, and the reverse.
            holder.avatarImageView.visibility = View.VISIBLE
            holder.valueText.visibility = View.GONE
            holder.arrowIcon.visibility = View.GONE
            holder.itemView.isClickable = true
            holder.itemView.setOnClickListener { onItemClick(item) }

            // An empty value means there is no avatar URL, so the bundled default image is set
            // without a Glide request.
            if (item.value.isEmpty()) {
                holder.avatarImageView.setImageResource(R.drawable.default_avatar)
            } else {
                // 加载为圆形，占位与错误图改为默认头像
                Glide.with(context)
                    .load(item.value)
                    .placeholder(R.drawable.default_avatar)
                    .error(R.drawable.default_avatar)
                    .circleCrop()
                    .into(holder.avatarImageView)
            }
        } else {
            holder.avatarImageView.visibility = View.GONE
            holder.valueText.visibility = View.VISIBLE
            holder.valueText.text = item.value

            //“用户ID” 行不展示箭头，但保持文字左对齐与边距恒定
            val isUserId = item.title == context.getString(R.string.title_user_id)
            if (isUserId) {
                // 使用 INVISIBLE 保留占位宽度（避免右侧 wrap_content 导致的挤压/对齐跳动）
                holder.arrowIcon.visibility = View.INVISIBLE
            } else {
                holder.arrowIcon.visibility = View.VISIBLE
            }

            Log.d("Adapter", "title=${item.title}, value=${item.value}")

            holder.itemView.isClickable = true
            holder.itemView.setOnClickListener {
                // This check runs at click time. When the row is the bound WeChat row and no
                // unbind callback was passed, the click does nothing.
                if (item.title == context.getString(R.string.title_wechat) && item.value == context.getString(R.string.bound)) {
                    onUnbindWeChatClick?.invoke()
                } else {
                    onItemClick(item)
                }
            }
        }
    }

    override fun getItemCount(): Int = accountInfoList.size

    /**
     * Looks up the four child views once per inflated item view, so binding does not repeat
     * findViewById calls.
     */
    class AccountViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleText: TextView = itemView.findViewById(R.id.titleText)
        val valueText: TextView = itemView.findViewById(R.id.valueText)
        val avatarImageView: ImageView = itemView.findViewById(R.id.avatarImageView)
        val arrowIcon: ImageView = itemView.findViewById(R.id.arrowIcon)
    }
}
