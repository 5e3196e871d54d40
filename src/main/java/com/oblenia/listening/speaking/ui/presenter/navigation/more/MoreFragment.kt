/*
 * Shows the "More" menu as a fixed list of section headers and entries, and turns a tap on an
 * entry into a navigation action. onCreateView inflates the view binding, attaches a MoreAdapter
 * whose click callback is onItemClick, and submits the list from mores(). onItemClick reads the
 * entry's table to choose either the item list or the category screen. The binding is cleared in
 * onDestroyView, so it lives only as long as the view does.
 */
package com.oblenia.listening.speaking.ui.presenter.navigation.more

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavDirections
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.app.module.domain.model.EntryItem
import com.app.module.domain.model.Item
import com.app.module.domain.model.SectionItem
import com.app.module.domain.model.TABLE
import com.oblenia.listening.speaking.databinding.FragmentNavigationMoreBinding
import com.oblenia.listening.speaking.ui.presenter.adapter.MoreAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MoreFragment : Fragment() {

    /**
     * Non-null only between onCreateView and onDestroyView. The fragment instance can outlive its
     * view, so the reference is dropped at that point.
     */
    private var _binding: FragmentNavigationMoreBinding? = null

    /**
     * Throws NullPointerException if used outside that window, for example from a callback that
     * arrives after onDestroyView.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentNavigationMoreBinding.inflate(inflater, container, false)
        val root: View = binding.root
        val recyclerView: RecyclerView = binding.recyclerView
        // Because this passes a method reference, every tapped row reaches onItemClick with its
        // Item.
        val adapter = MoreAdapter(onClickListener = ::onItemClick)
        // Dispatchers.Main is not the immediate dispatcher, so when this is called on the main
        // thread the block runs after onCreateView returns. By then the adapter is already
        // attached to the RecyclerView.
        lifecycleScope.launch(Dispatchers.Main) {
            adapter.submitList(mores())
        }
        recyclerView.adapter = adapter
        // Draws a divider between every pair of rows, including the headers.
        recyclerView.addItemDecoration(DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL))
        return root
    }

    private fun onItemClick(item: Item) {
        // Precondition: the adapter must report taps only on EntryItem rows, or this cast throws
        // ClassCastException. After the cast, item is smart-cast to EntryItem for the rest of the
        // method.
        item as EntryItem
        // Word and phrase lists open directly; everything else goes through categories first
        val navDirections: NavDirections = when(item.table) {
            TABLE.MOST_PHRASE, TABLE.MOST_WORD -> {
                // The items screen takes its title under the "title_args" key, not "title". For
                // example, "Most Common Words" with table MOST_WORD lands here.
                MoreFragmentDirections.actionNavigationMoreToItemsFragment(
                    item = item,
                    titleArgs = item.title
                )
            }
            else -> {
                // Every other table, such as MOST_WORD_CATEGORIES or GRAMMAR, opens the category
                // screen.
                MoreFragmentDirections.actionNavigationMoreToCateFragment(
                    item = item,
                    title = item.title
                )
            }
        }
        // Uses the NavController that holds this fragment. Both action IDs must be defined from
        // the current destination in the navigation graph, or navigate fails.
        findNavController().navigate(navDirections)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * List order is display order: 20 rows, made of two SectionItem headers each followed by its
     * EntryItems. Each entry's table decides its destination in onItemClick. Only the MOST_PHRASE
     * and MOST_WORD rows go to the items list.
     */
    fun mores(): List<Item> = listOf<Item>(
        SectionItem(title = "Common Words & Phrases"),
        EntryItem(title = "Most Common Phrases", description = "1000 most commonly used phrases.", table = TABLE.MOST_PHRASE),
        EntryItem(title = "Common Phrases by Categories", description = "List of common phrases sorting alphabetically.", table = TABLE.MOST_PHRASE_CATEGORIES),
        EntryItem(title = "Most Common Words", description = "1200 most commonly used words.", table = TABLE.MOST_WORD),
        EntryItem(title = "Common Words by Categories", description = "List of common words sorting alphabetically.", table = TABLE.MOST_WORD_CATEGORIES),
        SectionItem(title = "More"),
        EntryItem(title = "English Idioms & Phrases", description = "Over 500 idioms.", table = TABLE.IDIOMS),
        EntryItem(title = "English Idioms by Categories", description = "List of idioms grouped by categories.", table = TABLE.TOPIC_IDIOMS),
        EntryItem(title = "English Useful Expressions", description = "119 topics & 1100 useful expressions.", table = TABLE.TOPIC),
        EntryItem(title = "Irregular verbs.", description = "600+ irregular verbs.", table = TABLE.IVERB),
        EntryItem(title = "English Proverbs.", description = "List of 750+ english proverbs.", table = TABLE.PROVERB),
        EntryItem(title = "American Slang.", description = "List of 200+ most common American Slangs.", table = TABLE.SLANG),
        EntryItem(title = "Common Phrasal Verbs", description = "Over 1700+ common phrasal verbs.", table = TABLE.PHRASAL_VERB),
        EntryItem(title = "SAT Words", description = "Over 3000+ common SAT words.", table = TABLE.SAT),
        EntryItem(title = "GRE Words", description = "Over 3500+ common GRE words.", table = TABLE.GRE),
        EntryItem(title = "GMAT Words", description = "Over 1000+ common GMAT words.", table = TABLE.GMAT),
        EntryItem(title = "English Tenses", description = "Verb tenses to learn english grammar.", table = TABLE.TENSES),
        EntryItem(title = "Grammar Rules", description = "Quick basic grammar for many rules.", table = TABLE.GRAMMAR),
        EntryItem(title = "Grammar in Use", description = "English common grammar in use.", table = TABLE.GRAMMAR_USE),
        EntryItem(title = "3000 Words", description = "3000 words most of common.", table = TABLE.VOCAB_3000),
    )
}
