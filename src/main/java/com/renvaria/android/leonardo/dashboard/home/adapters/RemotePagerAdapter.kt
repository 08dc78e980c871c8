/*
 * Turns two parallel arrays of resource ids into swipeable pages: the adapter makes one Page per
 * text id and passes the text and image ids through the fragment's arguments. Each Page then
 * builds its own view in code from those ids. A missing images array, one that is too short, or an
 * id of 0 all reach the Page as 0, which it takes to mean no image.
 */
package com.renvaria.android.leonardo.dashboard.home.adapters

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/**
 * Instruction cards of the live-measurement screens: one page per string resource in [contents],
 * each with the image at the same index of [images] above its text when images are given.
 */
class RemotePagerAdapter @JvmOverloads constructor(
    fm: FragmentManager,
    private val context: Context,
    private val contents: IntArray,
    private val images: IntArray? = null
) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount(): Int = contents.size

    /**
     * Pages are made with newInstance rather than a constructor, so the ids live in the arguments
     * Bundle, which the framework restores when it recreates a page.
     */
    override fun getItem(position: Int): Fragment =
        Page.newInstance(contents[position], images?.getOrNull(position) ?: 0)

    /**
     * The page title is the card's own text.
     */
    override fun getPageTitle(position: Int): CharSequence = context.getString(contents[position])

    /** One card: an optional image over a centred text. */
    class Page : Fragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            val args = requireArguments()
            val layout = LinearLayout(requireContext())
            layout.orientation = LinearLayout.VERTICAL
            layout.gravity = Gravity.CENTER
            val image = args.getInt(ARG_IMAGE)
            // 0 is never a valid resource id, so it marks a card without an image.
            if (image != 0) {
                layout.addView(ImageView(requireContext()).apply { setImageResource(image) })
            }
            layout.addView(TextView(requireContext()).apply {
                setText(args.getInt(ARG_TEXT))
                gravity = Gravity.CENTER
            })
            return layout
        }

        companion object {
            private const val ARG_TEXT = "text"
            private const val ARG_IMAGE = "image"

            fun newInstance(text: Int, image: Int): Page = Page().apply {
                arguments = Bundle().apply {
                    putInt(ARG_TEXT, text)
                    putInt(ARG_IMAGE, image)
                }
            }
        }
    }
}
