/*
 * Shows one entry's content as HTML in a full-screen WebView. The view model is asked for the
 * content of the item argument, and each page its state emits is loaded in place of the last one
 * while the view exists.
 */
package com.oblenia.listening.speaking.ui.presenter.content

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.oblenia.listening.speaking.databinding.FragmentContentBinding
import kotlinx.coroutines.launch

/**
 * The content of the "item" argument, as a page.
 */
class ContentFragment : Fragment() {

    private val viewModel: ContentViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val binding = FragmentContentBinding.inflate(inflater, container, false)
        // Asked again on each new view; the view model keeps the result across configuration
        // changes.
        viewModel.getContentWithId(ContentFragmentArgs.fromBundle(requireArguments()).item)
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.state.collect {
                // A null base URL means relative links and images in the page cannot resolve
                // against any site.
                binding.webView.loadDataWithBaseURL(null, it, "text/html", "utf-8", null)
            }
        }
        return binding.root
    }
}
