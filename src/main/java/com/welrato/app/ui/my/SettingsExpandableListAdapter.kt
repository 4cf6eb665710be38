/*
 * Feeds an expandable list of settings groups, each with child items, and reports child taps by
 * group and child name. Groups are sorted once at construction by their priority number. Children
 * are looked up in itemList by group name and re-sorted by priority on each getChild call. Views
 * and counts all go through sortedGroupList, so a group position always means a position in sorted
 * order. Each child row's click handler forwards the group name and child name to onChildClick,
 * and most methods log their arguments.
 */
package com.welrato.app.ui.my

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ImageView
import android.widget.TextView

import com.welrato.app.R

import timber.log.Timber

/**
 * groupList pairs a group name with a priority, and itemList maps each group name to child name
 * and priority pairs. sortedBy is stable, so groups with equal priority keep their input order;
 * for example ("B",2),("A",1) sorts to A then B, making position 0 group A.
 */
class SettingsExpandableListAdapter(
    private val context: Context,
    groupList: List<Pair<String, Int>>, // 分组名称和优先级
    private val itemList: Map<String, List<Pair<String, Int>>>, // 子项名称和优先级
    private val onChildClick: (String, String) -> Unit // 子项点击回调
) : BaseExpandableListAdapter() {

    // 按分组的优先级进行排序
    private val sortedGroupList = groupList.sortedBy { it.second }

    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        val groupName = sortedGroupList[groupPosition].first
        // Every group name must be a key of itemList, or !! throws. Children are sorted on every
        // call; for example ("x",3),("y",1) gives "y" at position 0.
        val childName = itemList[groupName]!!.sortedBy { it.second }[childPosition].first
        Log.d("SettingsAdapter", "getChild: group=$groupName, child=$childName")
        return childName
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        Timber.tag("SettingsAdapter").d("getChildId: groupPosition=$groupPosition, childPosition=$childPosition")
        // The id is only the position within the group, so it is not stable across data changes.
        return childPosition.toLong()
    }

    override fun getChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        // A recycled convertView is reused as is; otherwise the view is inflated without
        // attaching, leaving the parent to add it.
        val itemView = convertView ?: LayoutInflater.from(context).inflate(R.layout.my_list_item, parent, false)
        val childTextView: TextView = itemView.findViewById(R.id.itemText)
        val childName = getChild(groupPosition, childPosition) as String
        childTextView.text = childName

        // 子项点击事件
        itemView.setOnClickListener {
            // The listener is set again on every bind and captures this bind's position and name,
            // so a recycled row reports its current child.
            Timber.tag("SettingsAdapter").d("Child clicked: group=${sortedGroupList[groupPosition].first}, child=$childName")
            onChildClick(sortedGroupList[groupPosition].first, childName)
        }

        return itemView
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        val groupName = sortedGroupList[groupPosition].first
        // The unsorted list size equals the sorted one; a group missing from itemList throws here
        // too.
        val childCount = itemList[groupName]!!.size
        Timber.tag("SettingsAdapter").d("getChildrenCount: group=$groupName, count=$childCount")
        return childCount
    }

    override fun getGroup(groupPosition: Int): Any {
        val groupName = sortedGroupList[groupPosition].first
        Timber.tag("SettingsAdapter").d("getGroup: group=$groupName")
        return groupName
    }

    override fun getGroupCount(): Int {
        val groupCount = sortedGroupList.size
        Timber.tag("SettingsAdapter").d("getGroupCount: count=$groupCount")
        return groupCount
    }

    override fun getGroupId(groupPosition: Int): Long {
        Timber.tag("SettingsAdapter").d("getGroupId: groupPosition=$groupPosition")
        return groupPosition.toLong()
    }

    override fun getGroupView(
        groupPosition: Int,
        isExpanded: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        val groupView = convertView ?: LayoutInflater.from(context).inflate(R.layout.my_group_item, parent, false)
        val groupTextView: TextView = groupView.findViewById(R.id.groupText)
        val groupName = getGroup(groupPosition) as String
        groupTextView.text = groupName

        // 设置箭头图标
        val headerIcon: ImageView = groupView.findViewById(R.id.arrowIcon)
        // The arrow is chosen on every bind from isExpanded, so a recycled group view never keeps
        // a stale arrow.
        headerIcon.setImageResource(if (isExpanded) R.drawable.ic_arrow_up else R.drawable.ic_arrow_down)
        
        Timber.tag("SettingsAdapter").d("getGroupView: group=$groupName, isExpanded=$isExpanded")
        return groupView
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        Timber.tag("SettingsAdapter").d("isChildSelectable: groupPosition=$groupPosition, childPosition=$childPosition")
        return true
    }

    override fun hasStableIds(): Boolean {
        // False tells the list not to rely on ids to track rows across data changes.
        return false
    }
}
