package com.welvino.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.TextView

import com.welvino.R
import com.welvino.pojo.MenuModel

/**
 * The member panel's drawer menu: each header is a group and its entries in children are the
 * rows under it. Every row shows the menuName; the host handles the clicks on the list itself.
 */
class ExpandableListAdapter(
    private val context: Context,
    private val headers: MutableList<MenuModel>,
    private val children: HashMap<MenuModel, MutableList<MenuModel>>
) : BaseExpandableListAdapter() {

    override fun getGroupCount(): Int {
        return headers.size
    }

    /**
     * A header with no entry in children has no rows.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        return children[headers[groupPosition]]?.size ?: 0
    }

    override fun getGroup(groupPosition: Int): MenuModel {
        return headers[groupPosition]
    }

    override fun getChild(groupPosition: Int, childPosition: Int): MenuModel {
        return children[headers[groupPosition]]!![childPosition]
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.list_group, parent, false)
        view.findViewById<TextView>(R.id.tv_list_header).text = getGroup(groupPosition).menuName
        return view
    }

    override fun getChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup
    ): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.list_item, parent, false)
        view.findViewById<TextView>(R.id.tv_list_item).text = getChild(groupPosition, childPosition).menuName
        return view
    }
}
