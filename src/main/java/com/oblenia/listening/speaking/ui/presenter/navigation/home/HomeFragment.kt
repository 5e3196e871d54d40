/*
 * Builds the home screen: a toolbar menu and a list of fixed entries grouped under section
 * headers. onCreateView inflates the binding, wires the menu handler and fills the adapter with
 * the list from homes(). Tapping an entry goes through onItemClick, which uses the entry's table
 * to navigate to another screen, run a store or mail action, or open the recent lesson.
 * onDestroyView clears the binding.
 */
package com.oblenia.listening.speaking.ui.presenter.navigation.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.app.module.domain.model.EntryItem
import com.app.module.domain.model.Item
import com.app.module.domain.model.SectionItem
import com.app.module.domain.model.TABLE
import com.app.module.preferences.Pref
import com.oblenia.listening.speaking.MainActivity
import com.oblenia.listening.speaking.R
import com.oblenia.listening.speaking.databinding.FragmentNavigationHomeBinding
import com.oblenia.listening.speaking.helper.StoreHelper
import com.oblenia.listening.speaking.helper.ThemeHelper
import com.oblenia.listening.speaking.helper.recentToListen
import com.oblenia.listening.speaking.ui.presenter.adapter.MoreAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class HomeFragment : Fragment() {

    private var _binding: FragmentNavigationHomeBinding? = null

    // This property is only valid between onCreateView and
    // onDestroyView.
    private val binding get() = _binding!!
    /**
     * Holds the adapter created in onCreateView, which is the same instance set on the
     * RecyclerView.
     */
    private var moreAdapter: MoreAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned root view itself.
        _binding = FragmentNavigationHomeBinding.inflate(inflater, container, false)
        val root = binding.root

        /**
         * **************** Toolbar ***********************
         */
        val toolbar = binding.toolbar
        // Menu items come from home_menu, and the listener below maps their ids to actions.
        toolbar.inflateMenu(R.menu.home_menu)
        lifecycleScope.launch(Dispatchers.IO) {
            // The lambda returns true for every id, so each click is reported as handled.
            toolbar.setOnMenuItemClickListener {
                when (it.itemId) {
                    // Night mode is set to the opposite of the stored value. The activity is then
                    // recreated so its views are built again after the change.
                    R.id.menu_day_night_node -> {
                        /** Day/Night mode */
                        ThemeHelper.setNightMode(
                            context = toolbar.context,
                            nightMode = !Pref.isNightMode(context = toolbar.context)
                        )
                        requireActivity().recreate()
                    }

                    // requireActivity is cast to MainActivity, so hosting this fragment in any
                    // other activity throws ClassCastException here.
                    R.id.menu_purchase -> {
                        /** In App purchase */
                        (requireActivity() as MainActivity).launchPurchaseFlow()
                    }

                    R.id.menu_recent -> {
                        recentToListen(context = requireContext())
                    }

                    R.id.menu_timer_off -> {
                    }

                    else -> {
                        // Any menu id not matched above opens the settings screen.
                        val action = HomeFragmentDirections.actionNavigationHomeToSettingsFragment()
                        findNavController().navigate(action)
                    }
                }
                true
            }
        }

        /**
         * **************** RecyclerView ***********************
         */
        val rv = binding.recyclerView
        val myAdapter = MoreAdapter { onItemClick(item = it) }
        rv.adapter = myAdapter.apply {
            // The list arrives asynchronously, so PREVENT_WHEN_EMPTY keeps RecyclerView from
            // restoring a saved scroll position until the adapter has items.
            stateRestorationPolicy =
                RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
            moreAdapter = this
            // Dispatchers.Main posts the submit to a later main-thread turn, which runs after
            // onCreateView has returned the root view.
            lifecycleScope.launch(Dispatchers.Main) { submitList(homes()) }
        }
        rv.addItemDecoration(DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL))

        return root
    }

    /**
     * Picks the action from the entry's table. Entries whose table is none of the listed values
     * fall to recentToListen, and this includes the Recent entry with TABLE.RECENT.
     */
    private fun onItemClick(item: EntryItem) {
        when (item.table) {
            TABLE.RADIO -> {
                // If navigate throws, the exception is caught and the user stays on this screen.
                try {
                    // The tapped entry and its title are passed to the category screen as
                    // navigation arguments.
                    val action = HomeFragmentDirections.actionNavigationHomeToCateFragment(
                        item = item, title = item.title
                    )
                    findNavController().navigate(action)
                } catch (e: Exception) {
                }
            }

            TABLE.PRONUNCIATION -> {
                try {
                    val action =
                        HomeFragmentDirections.actionNavigationHomeToPronunciationFragment()
                    findNavController().navigate(action)
                } catch (e: Exception) {
                }
            }

            TABLE.RATE -> {
                StoreHelper.rateApp(context = requireContext())
            }

            TABLE.MORE -> {
                StoreHelper.moreApp(context = requireContext())
            }

            TABLE.FEEDBACK -> {
                StoreHelper.sendEmail(context = requireContext())
            }

            else -> recentToListen(context = requireContext())
        }
    }

    /**
     * Drops the binding reference so the destroyed view hierarchy is not kept alive. binding must
     * not be read after this point.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Returns a fixed list in display order. Each numbered position equals the entry's index in
     * the list, because the section headers take indices 0, 7 and 11; for example, News English is
     * at index 13. Entries built without a table argument use EntryItem's default table, and
     * onItemClick routes them by that value.
     */
    fun homes(): List<Item> {
        return listOf(

            // First Section
            SectionItem("English Listening"),
            EntryItem(position = 1, title = "Level 1", description = "220 lessons."),
            EntryItem(position = 2, title = "Level 2", description = "107 lessons."),
            EntryItem(position = 3, title = "Level 3", description = "102 lessons."),
            EntryItem(position = 4, title = "Level 4", description = "300 lessons."),
            EntryItem(position = 5, title = "Level 5", description = "425 lessons."),
            EntryItem(position = 6, title = "Level 6", description = "100 lessons."),

            // Second Section
            SectionItem("English Conversation"),
            EntryItem(position = 8, title = "Level 1", description = "200 lessons."),
            EntryItem(position = 9, title = "Level 2", description = "200 lessons."),
            EntryItem(position = 10, title = "Level 3", description = "220 lessons."),

            // Third Section
            SectionItem("Other English"),
            EntryItem(position = 12, title = "Listen A Minute", description = "450 lessons."),
            EntryItem(position = 13, title = "News English", description = "325 lessons."),
            EntryItem(position = 14, title = "ESL Holiday", description = "200 lessons."),
            EntryItem(
                title = "Recent", description = "Recent lesson.", table = TABLE.RECENT
            ),
            EntryItem(
                title = "Pronunciation",
                table = TABLE.PRONUNCIATION,
                description = "It'll help you become a better listener and a more fluent speaker."
            ),

            // Fourth Section
            SectionItem("Abouts"),
            EntryItem(
                title = "Rate app",
                description = "Please rate my app if you like.",
                table = TABLE.RATE
            ),
            EntryItem(
                title = "More app",
                description = "More app from Example Studio. Enjoy!",
                table = TABLE.MORE
            ),
            EntryItem(
                title = "Feedback",
                description = "Send feedback to Example Studio",
                table = TABLE.FEEDBACK
            )
        )
    }
}
