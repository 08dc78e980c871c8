/*
 * Turns a map of buddy lists, keyed by group title, into an expandable list. The groupTitles list
 * sets the order and number of groups, and each title is used to look up that group's children in
 * buddiesByGroup. Child rows are filled in one of two ways, chosen by comparing the group title,
 * ignoring case, with the pending-requests or my-health-buddies string resource. Button taps pass
 * the row buddy's request id or user id to an OnOptionSelectedListener. Group headers show the
 * title, an arrow turned to match the expanded state, and a badge with the child count.
 */
package com.renvaria.android.healthbuddies.adapters

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.renvaria.android.healthbuddies.R
import com.renvaria.coveaccess.healthbuddies.HealthBuddy
import com.renvaria.utils.utility.GlideUtils
import com.renvaria.utils.utility.ImageLodeListener

class ManageHealthBuddiesAdapter(
    context: Context,
    buddiesByGroup: HashMap<String, List<HealthBuddy>>?,
    titles: List<String>,
    optionListener: OnOptionSelectedListener
) : BaseExpandableListAdapter() {
    private var context: Context
    /**
     * When this map is null, every group reports zero children and getChild returns null.
     */
    private var buddiesByGroup: HashMap<String, List<HealthBuddy>>?
    private var groupTitles: List<String> = ArrayList()
    private var optionListener: OnOptionSelectedListener
    override fun getChild(groupPosition: Int, childPosition: Int): HealthBuddy? {
        // A title missing from the map gives null, but a childPosition past the end of an existing
        // list throws instead of returning null.
        return buddiesByGroup?.get(groupTitles[groupPosition])?.get(childPosition)
    }



    /**
     * Ids are plain positions and hasStableIds is false, so the list view does not treat them as
     * lasting identities; child ids repeat across groups, with child 0 of every group getting id
     * 0.
     */
    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    override fun getChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View? {
        var convertView = convertView
        val buddy: HealthBuddy? = getChild(groupPosition, childPosition)
        // A new row is inflated only when there is no recycled view to reuse; attachToRoot is
        // false so the parent can supply layout params without the row being added twice.
        if (convertView == null) {
            val layoutInflater =
                context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertView = layoutInflater.inflate(R.layout.manage_health_buddies_list_item, parent, false)
        }
        val name: TextView = convertView!!.findViewById(R.id.name)
        val phone: TextView = convertView.findViewById(R.id.phone)
        val image: ImageView = convertView.findViewById(R.id.image)
        val date: TextView = convertView.findViewById(R.id.date)
        val resendInvite: TextView = convertView.findViewById(R.id.resend_invite_button)
        val deleteInvite: TextView = convertView.findViewById(R.id.delete_invite_button)
        val buttonsLayout: LinearLayout = convertView.findViewById(R.id.button_layout)
        val revoke: TextView = convertView.findViewById(R.id.revoke_button)
        // Date and phone are hidden on every bind so a recycled row drops the previous visibility;
        // each branch below then shows exactly one of the two.
        date.setVisibility(View.GONE)
        phone.setVisibility(View.GONE)
        if (buddy != null) {
            if (getGroup(groupPosition).equals(
                    context.getResources().getString(R.string.pending_requests),
                    ignoreCase = true
                )
            ) {
                // The name falls back from name to toContactName, and then to an empty string so a
                // reused row does not keep an old name; the phone number follows the same pattern
                // below.
                if (!TextUtils.isEmpty(buddy.name)) {
                    name.setText(buddy.name)
                } else if (!TextUtils.isEmpty(buddy.toContactName)) {
                    name.setText(buddy.toContactName)
                } else {
                    name.setText("")
                }
                if (!TextUtils.isEmpty(buddy.mobileNumber)) {
                    phone.setText(buddy.mobileNumber)
                } else if (!TextUtils.isEmpty(buddy.toUserMobileNumber)) {
                    phone.setText(buddy.toUserMobileNumber)
                } else {
                    phone.setText("")
                }
                // A last-invited date that is only whitespace, such as "  ", counts as absent, so
                // the phone number is shown in its place.
                if (buddy.lastInvitedDate != null && !buddy.lastInvitedDate!!
                        .isBlank()
                ) {
                    date.setText(buddy.lastInvitedDate)
                    date.setVisibility(View.VISIBLE)
                } else {
                    phone.setVisibility(View.VISIBLE)
                }
                if (buddy.toUserDpUrl != null && !buddy.toUserDpUrl!!
                        .isBlank()
                ) {
                    GlideUtils.loadCircularImage(context, buddy.toUserDpUrl, image, ImageLodeListener { })
                } else {
                    image.setImageResource(R.drawable.default_avatar)
                }
                // Pending rows show the resend and delete buttons and hide revoke; the
                // my-health-buddies branch does the reverse.
                buttonsLayout.setVisibility(View.VISIBLE)
                revoke.setVisibility(View.GONE)
                resendInvite.setVisibility(View.VISIBLE)
                resendInvite.setText(context.getString(R.string.resend))
                deleteInvite.setText(context.getString(R.string.delete))
                // The click listener captures the buddy from this bind, and every bind sets a new
                // listener, so a recycled row reports the buddy it is showing now.
                resendInvite.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        optionListener.onReInvite(
                            buddy.requestId,
                            buddy.toUserMobileNumber,
                            buddy.toContactName
                        )
                    }
                })
                deleteInvite.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        optionListener.onCancel(buddy.requestId)
                    }
                })
            } else if (getGroup(groupPosition).equals(
                    context.getResources().getString(R.string.my_health_buddies),
                    ignoreCase = true
                )
            ) {
                // Unlike pending rows, these fields have no fallbacks and no default avatar; dpUrl
                // goes straight to Glide.
                name.setText(buddy.name)
                phone.setText(buddy.mobileNumber)
                GlideUtils.loadCircularImage(context, buddy.dpUrl, image, ImageLodeListener { })
                if (buddy.lastInvitedDate != null && !buddy.lastInvitedDate!!
                        .isBlank()
                ) {
                    date.setText(buddy.lastInvitedDate)
                    date.setVisibility(View.VISIBLE)
                } else {
                    phone.setVisibility(View.VISIBLE)
                }
                buttonsLayout.setVisibility(View.GONE)
                revoke.setVisibility(View.VISIBLE)
                revoke.setText(context.getString(R.string.revoke))
                revoke.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // Revoking passes the buddy's userId, while cancel and re-invite on
                        // pending rows pass requestId.
                        optionListener.onDelete(buddy.userId)
                    }
                })
            }
        }
        return convertView
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        // A null map or a title with no entry both count as zero children.
        return buddiesByGroup?.get(groupTitles[groupPosition])?.size ?: 0
    }

    override fun getGroup(groupPosition: Int): String {
        return groupTitles[groupPosition]
    }

    override fun getGroupCount(): Int {
        return groupTitles.size
    }

    override fun getGroupView(
        groupPosition: Int,
        isExpanded: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View? {
        var convertView = convertView
        val groupName: String? = getGroup(groupPosition)
        if (convertView == null) {
            val layoutInflater =
                (context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            // The group row is inflated with no parent, so the root's layout params from the XML
            // are not applied.
            convertView = layoutInflater.inflate(R.layout.health_buddies_list_group, null)
        }
        val txtTitle: TextView = convertView!!.findViewById(R.id.title)
        val notificationCount: TextView = convertView.findViewById(R.id.notification_count)
        val arrow: ImageView = convertView.findViewById(R.id.arrow)
        txtTitle.setText(groupName)
        // The arrow turns 180 degrees when the group is expanded and goes back to 0 when it is
        // collapsed.
        if (isExpanded) {
            arrow.setRotation(180f)
        } else {
            arrow.setRotation(0f)
        }
        // For example, a group with three buddies shows a badge reading "3", and an empty group
        // hides the badge.
        if (getChildrenCount(groupPosition) > 0) {
            notificationCount.setVisibility(View.VISIBLE)
            notificationCount.setText(getChildrenCount(groupPosition).toString() + "")
        } else {
            notificationCount.setVisibility(View.GONE)
        }
        return convertView
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

    /**
     * The non-null fields declared without initializers are assigned here from the constructor
     * arguments, before any adapter method can run.
     */
    init {
        this.buddiesByGroup = buddiesByGroup
        groupTitles = titles
        this.optionListener = optionListener
        this.context = context
    }

    /**
     * Implemented by the screen hosting the list; the adapter only forwards ids and contact
     * details and does not change its own data.
     */
    interface OnOptionSelectedListener {
        fun onCancel(requestId: Int)
        fun onDelete(buddyId: Int)
        fun onReInvite(requestId: Int, phoneNumber: String?, name: String?)
    }
}
