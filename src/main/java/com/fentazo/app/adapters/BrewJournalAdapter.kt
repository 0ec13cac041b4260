/*
 * Shows brew journal pages as RecyclerView rows, each with a name, a formatted date, an image and
 * three buttons. Assigning brewJournalPages stores a date-sorted copy and redraws every row.
 * onBindViewHolder then reads the page at each position, fills the cached views of a
 * BrewJournalViewHolder and wires each button to one of the three swappable click listeners. The
 * listeners start as handlers that do nothing, so a row can be clicked before any real listener is
 * set.
 */
package com.fentazo.app.adapters

import android.content.Context
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fentazo.app.R
import com.fentazo.app.data.BrewJournalBrewPage
import com.fentazo.app.network.model.BrewSummary
import com.fentazo.app.network.model.Recipe
import com.fentazo.app.util.BrewUtils


class BrewJournalAdapter(private val context: Context) : RecyclerView.Adapter<BrewJournalAdapter.BrewJournalViewHolder>() {

    // region Variables

    var brewClickListener: (BrewSummary) -> Unit = NoOpBrewClickHandler
    var recipeClickListener: (Recipe?) -> Unit = NoOpRecipeClickHandler
    var infoClickListener: (BrewSummary) -> Unit = NoOpInfoClickHandler

    var brewJournalPages = emptyList<BrewJournalBrewPage>()
        set(value) {
            // Sorted ascending by date, so position 0 holds the earliest page; sortedBy is stable,
            // so pages with equal dates keep the order they were given in.
            field = value.sortedBy(BrewJournalBrewPage::date).toList()
            // Every row is rebound because the whole list is replaced at once.
            notifyDataSetChanged()
        }

    // endregion

    // region RecyclerView.Adapter overrides

    override fun getItemCount(): Int = brewJournalPages.size

    override fun onBindViewHolder(holder: BrewJournalViewHolder, position: Int) {
        brewJournalPages[position].also { page ->
            holder.titleView.text = page.brewName(context)
            // The pattern gives the full month name, the day without zero padding and a four-digit
            // year.
            holder.dateView.text = DateFormat.format("MMMM d, yyyy", page.date)

            BrewUtils.setBrewImage(holder.imageView, page.brewSummary.type, page.recipe, R.drawable.img_brewprint_unavailable)

            // Each lambda reads its listener property when clicked, not when bound, so a listener
            // set after binding still takes effect; a recycled row gets its click handlers
            // replaced here.
            holder.brewButton.setOnClickListener   { brewClickListener(page.brewSummary) }
            holder.infoButton.setOnClickListener   { recipeClickListener(page.recipe) }
            holder.notesButton.setOnClickListener  { infoClickListener(page.brewSummary) }
        }
    }

    /**
     * attachToRoot is false because RecyclerView adds the row view to the parent itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BrewJournalViewHolder =
        LayoutInflater.from(parent.context).inflate(R.layout.view_brew_journal_cell, parent, false).let(::BrewJournalViewHolder)

    // endregion

    // region Types

    class BrewJournalViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        // Views are looked up once per holder, so binding a recycled row needs no further
        // findViewById calls.
        val titleView:          TextView    = itemView.findViewById(R.id.brew_journal_cell_title)
        val dateView:           TextView    = itemView.findViewById(R.id.brew_journal_cell_date)
        val imageView:          ImageView   = itemView.findViewById(R.id.brew_journal_cell_image)
        val brewButton:         TextView    = itemView.findViewById(R.id.brew_journal_cell_brew_button)
        val infoButton:         ImageView   = itemView.findViewById(R.id.brew_journal_cell_info_button)
        val notesButton:        ImageView   = itemView.findViewById(R.id.brew_journal_cell_notes_button)
    }

    // endregion
}
