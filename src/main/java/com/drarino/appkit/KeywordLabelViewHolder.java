/*
 * Shows one keyword label as a rounded card in a RecyclerView. bind sets the label text and a
 * click handler that hands the whole label pair to the tray presenter. It then swaps colours by
 * selection: the selected label gets a filled card in the given colour with white text, and every
 * other label gets a white card with text in the given colour. Companion.create inflates the item
 * layout into a new holder.
 */
package com.drarino.appkit;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import kotlin.Pair;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class KeywordLabelViewHolder extends RecyclerView.ViewHolder {

  public static final Companion Companion = new Companion(null);
  private final TextView labelView;
  private final RoundEdgeCardView labelContainer;

  public KeywordLabelViewHolder(View itemView) {
    super(itemView);
    Intrinsics.checkParameterIsNotNull(itemView, "itemView");
    View label = itemView.findViewById(R.id.em_item_label);
    Intrinsics.checkExpressionValueIsNotNull(label, "itemView.findViewById(R.id.em_item_label)");
    this.labelView = (TextView) label;
    View container = itemView.findViewById(R.id.em_item_label_container);
    Intrinsics.checkExpressionValueIsNotNull(container, "itemView.findViewById(R.….em_item_label_container)");
    // The container is cast to RoundEdgeCardView. A different view type at that id makes the
    // constructor throw ClassCastException.
    this.labelContainer = (RoundEdgeCardView) container;
  }

  public final void bind(final Pair<String, ? extends List<KeywordOccurrence>> label, String selectedLabel, int color) {
    Intrinsics.checkParameterIsNotNull(label, "label");
    this.labelView.setText(label.getFirst());
    // The listener looks up EmKit and its presenter when the click happens, not when bind runs. It
    // passes the label pair as it was captured, keyword occurrences included.
    this.itemView.setOnClickListener(new View.OnClickListener() {

      @Override
      public final void onClick(View it) {
        EmKit kit = EmKit.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(kit, "EmKit.getInstance()");
        KitSessionController service = kit.getContextualManager();
        Intrinsics.checkExpressionValueIsNotNull(service, "EmKit.getInstance().service");
        service.getTrayPresenter().onUserSelectedKeyword(label);
      }
    });
    // The comparison is null-safe, so a null selectedLabel only matches a label whose text is also
    // null. Any other label takes the unselected branch.
    if (Intrinsics.areEqual(label.getFirst(), selectedLabel)) {
      this.labelContainer.setCardBackgroundColor(color);
      TextView textView = this.labelView;
      View itemView = this.itemView;
      Intrinsics.checkExpressionValueIsNotNull(itemView, "itemView");
      Resources resources = itemView.getResources();
      // The text colour is read from resources with no theme. On a selected label it is white,
      // against the card filled with the given colour.
      textView.setTextColor(ResourcesCompat.getColor(resources, android.R.color.white, null));
    } else {
      CardView container = this.labelContainer;
      View itemView = this.itemView;
      Intrinsics.checkExpressionValueIsNotNull(itemView, "itemView");
      Resources resources = itemView.getResources();
      int white = android.R.color.white;
      container.setCardBackgroundColor(ResourcesCompat.getColor(resources, white, null));
      // In the unselected state the colours are reversed: the card is white and the given colour
      // goes on the text.
      this.labelView.setTextColor(color);
    }
  }

  public static final class Companion {
    private Companion() {}

    public Companion(DefaultConstructorMarker marker) {
      this();
    }

    public final KeywordLabelViewHolder create(ViewGroup parent) {
      Intrinsics.checkParameterIsNotNull(parent, "parent");
      // The view is inflated with the parent, so the layout params come from the RecyclerView
      // holding the item.
      return new KeywordLabelViewHolder(ViewExtensionsKt.inflate(parent, R.layout.em_item_contextual_keyword_label));
    }
  }
}
