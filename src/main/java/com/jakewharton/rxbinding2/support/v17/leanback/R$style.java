/*
 * Maps style names to fixed integer identifiers, one public static final int per style, so that a
 * style can be passed as a number instead of a name. The fields fall into three prefix groups,
 * TextAppearance_, Theme_ and Widget_, and each group holds a Compat or Leanback subgroup
 * alongside its plain entries. There are no methods, no mutable state and no call order to
 * respect, and the private constructor leaves the fields as the class's only use. Because every
 * initializer is a constant literal, the Java compiler copies these values into any class that
 * reads them, so a changed value here reaches a caller only after that caller is recompiled.
 */
package com.jakewharton.rxbinding2.support.v17.leanback;

/**
 * Declared final and given no instance members, the class acts purely as a namespace. Its fields
 * are listed in the order of their Java names, where the underscore sorts after letters. The
 * values in each group rise with the dotted names in the trailing comments, where the dot sorts
 * before letters, so the two orders can disagree.
 */
public final class R$style {
  /**
   * Each field name is the dotted style name from its trailing comment with every dot turned into
   * an underscore, so TextAppearance.Compat.Notification.Info becomes
   * TextAppearance_Compat_Notification_Info.
   */
  public static final int TextAppearance_Compat_Notification = 0x7f120180;       //  = R.style.TextAppearance.Compat.Notification

  public static final int TextAppearance_Compat_Notification_Info = 0x7f120181;       //  = R.style.TextAppearance.Compat.Notification.Info

  public static final int TextAppearance_Compat_Notification_Info_Media = 0x7f120182;       //  = R.style.TextAppearance.Compat.Notification.Info.Media

  public static final int TextAppearance_Compat_Notification_Line2 = 0x7f120183;       //  = R.style.TextAppearance.Compat.Notification.Line2

  /**
   * The ten Compat notification values run without a break from 0x7f120180 to 0x7f120189, one step
   * per field in declaration order, because for these names the field order and the dotted-name
   * order agree.
   */
  public static final int TextAppearance_Compat_Notification_Line2_Media = 0x7f120184;       //  = R.style.TextAppearance.Compat.Notification.Line2.Media

  public static final int TextAppearance_Compat_Notification_Media = 0x7f120185;       //  = R.style.TextAppearance.Compat.Notification.Media

  public static final int TextAppearance_Compat_Notification_Time = 0x7f120186;       //  = R.style.TextAppearance.Compat.Notification.Time

  public static final int TextAppearance_Compat_Notification_Time_Media = 0x7f120187;       //  = R.style.TextAppearance.Compat.Notification.Time.Media

  public static final int TextAppearance_Compat_Notification_Title = 0x7f120188;       //  = R.style.TextAppearance.Compat.Notification.Title

  public static final int TextAppearance_Compat_Notification_Title_Media = 0x7f120189;       //  = R.style.TextAppearance.Compat.Notification.Title.Media

  /**
   * TextAppearance_Leanback is 0x7f120195, which skips the eleven values 0x7f12018a through
   * 0x7f120194 after the last notification entry, so no code should derive one identifier from
   * another by adding an offset.
   */
  public static final int TextAppearance_Leanback = 0x7f120195;       //  = R.style.TextAppearance.Leanback

  /**
   * LeanbackBase is declared before the Leanback_ fields but holds 0x7f1201ac, one above
   * TextAppearance_Leanback_Title at 0x7f1201ab. In the dotted names LeanbackBase sorts after
   * every Leanback. entry, while in the field names the underscore puts it first.
   */
  public static final int TextAppearance_LeanbackBase = 0x7f1201ac;       //  = R.style.TextAppearance.LeanbackBase

  /**
   * The Leanback. children take 0x7f120196 through 0x7f1201ab in declaration order, directly after
   * TextAppearance_Leanback at 0x7f120195, which gives twenty-two consecutive values.
   */
  public static final int TextAppearance_Leanback_DetailsActionButton = 0x7f120196;       //  = R.style.TextAppearance.Leanback.DetailsActionButton

  public static final int TextAppearance_Leanback_DetailsDescriptionBody = 0x7f120197;       //  = R.style.TextAppearance.Leanback.DetailsDescriptionBody

  public static final int TextAppearance_Leanback_DetailsDescriptionSubtitle = 0x7f120198;       //  = R.style.TextAppearance.Leanback.DetailsDescriptionSubtitle

  public static final int TextAppearance_Leanback_DetailsDescriptionTitle = 0x7f120199;       //  = R.style.TextAppearance.Leanback.DetailsDescriptionTitle

  public static final int TextAppearance_Leanback_ErrorMessage = 0x7f12019a;       //  = R.style.TextAppearance.Leanback.ErrorMessage

  public static final int TextAppearance_Leanback_Header = 0x7f12019b;       //  = R.style.TextAppearance.Leanback.Header

  public static final int TextAppearance_Leanback_Header_Section = 0x7f12019c;       //  = R.style.TextAppearance.Leanback.Header.Section

  public static final int TextAppearance_Leanback_ImageCardView = 0x7f12019d;       //  = R.style.TextAppearance.Leanback.ImageCardView

  public static final int TextAppearance_Leanback_ImageCardView_Content = 0x7f12019e;       //  = R.style.TextAppearance.Leanback.ImageCardView.Content

  public static final int TextAppearance_Leanback_ImageCardView_Title = 0x7f12019f;       //  = R.style.TextAppearance.Leanback.ImageCardView.Title

  public static final int TextAppearance_Leanback_PlaybackControlLabel = 0x7f1201a0;       //  = R.style.TextAppearance.Leanback.PlaybackControlLabel

  public static final int TextAppearance_Leanback_PlaybackControlsTime = 0x7f1201a1;       //  = R.style.TextAppearance.Leanback.PlaybackControlsTime

  public static final int TextAppearance_Leanback_PlaybackMediaItemDuration = 0x7f1201a2;       //  = R.style.TextAppearance.Leanback.PlaybackMediaItemDuration

  public static final int TextAppearance_Leanback_PlaybackMediaItemName = 0x7f1201a3;       //  = R.style.TextAppearance.Leanback.PlaybackMediaItemName

  public static final int TextAppearance_Leanback_PlaybackMediaItemNumber = 0x7f1201a4;       //  = R.style.TextAppearance.Leanback.PlaybackMediaItemNumber

  public static final int TextAppearance_Leanback_PlaybackMediaListHeaderTitle = 0x7f1201a5;       //  = R.style.TextAppearance.Leanback.PlaybackMediaListHeaderTitle

  public static final int TextAppearance_Leanback_Row_Header = 0x7f1201a6;       //  = R.style.TextAppearance.Leanback.Row.Header

  public static final int TextAppearance_Leanback_Row_Header_Description = 0x7f1201a7;       //  = R.style.TextAppearance.Leanback.Row.Header.Description

  public static final int TextAppearance_Leanback_Row_HoverCardDescription = 0x7f1201a8;       //  = R.style.TextAppearance.Leanback.Row.HoverCardDescription

  public static final int TextAppearance_Leanback_Row_HoverCardTitle = 0x7f1201a9;       //  = R.style.TextAppearance.Leanback.Row.HoverCardTitle

  public static final int TextAppearance_Leanback_SearchTextEdit = 0x7f1201aa;       //  = R.style.TextAppearance.Leanback.SearchTextEdit

  public static final int TextAppearance_Leanback_Title = 0x7f1201ab;       //  = R.style.TextAppearance.Leanback.Title

  /**
   * Theme_Leanback is 0x7f1201e8 and its Leanback. children continue from 0x7f1201e9.
   * Theme_LeanbackBase on the next line takes 0x7f1201f2, the value after
   * Theme_Leanback_VerticalGrid, for the same dot-before-letter reason as
   * TextAppearance_LeanbackBase.
   */
  public static final int Theme_Leanback = 0x7f1201e8;       //  = R.style.Theme.Leanback

  public static final int Theme_LeanbackBase = 0x7f1201f2;       //  = R.style.Theme.LeanbackBase

  public static final int Theme_Leanback_Browse = 0x7f1201e9;       //  = R.style.Theme.Leanback.Browse

  public static final int Theme_Leanback_Details = 0x7f1201ea;       //  = R.style.Theme.Leanback.Details

  public static final int Theme_Leanback_Details_NoSharedElementTransition = 0x7f1201eb;       //  = R.style.Theme.Leanback.Details.NoSharedElementTransition

  public static final int Theme_Leanback_GuidedStep = 0x7f1201ec;       //  = R.style.Theme.Leanback.GuidedStep

  /**
   * GuidedStepBase (0x7f1201ef) is declared ahead of GuidedStep_Half (0x7f1201ed) and
   * GuidedStep_HalfBase (0x7f1201ee), yet it holds the larger value, since GuidedStep.Half and
   * GuidedStep.HalfBase sort before GuidedStepBase in the dotted form.
   */
  public static final int Theme_Leanback_GuidedStepBase = 0x7f1201ef;       //  = R.style.Theme.Leanback.GuidedStepBase

  public static final int Theme_Leanback_GuidedStep_Half = 0x7f1201ed;       //  = R.style.Theme.Leanback.GuidedStep.Half

  public static final int Theme_Leanback_GuidedStep_HalfBase = 0x7f1201ee;       //  = R.style.Theme.Leanback.GuidedStep.HalfBase

  public static final int Theme_Leanback_Onboarding = 0x7f1201f0;       //  = R.style.Theme.Leanback.Onboarding

  public static final int Theme_Leanback_VerticalGrid = 0x7f1201f1;       //  = R.style.Theme.Leanback.VerticalGrid

  /**
   * The two Widget.Compat values, 0x7f1202a8 and 0x7f1202a9, sit below every Widget.Leanback value
   * in this class because Compat sorts before Leanback.
   */
  public static final int Widget_Compat_NotificationActionContainer = 0x7f1202a8;       //  = R.style.Widget.Compat.NotificationActionContainer

  public static final int Widget_Compat_NotificationActionText = 0x7f1202a9;       //  = R.style.Widget.Compat.NotificationActionText

  /**
   * Widget_Leanback holds 0x7f1202b5, and its Leanback. descendants fill 0x7f1202b6 upward in
   * dotted-name order, with some values skipped along the way.
   */
  public static final int Widget_Leanback = 0x7f1202b5;       //  = R.style.Widget.Leanback

  /**
   * Widget_LeanbackBase is declared second but has 0x7f120304, one above Widget_Leanback_TitleView
   * at 0x7f120303, which is the largest Widget.Leanback. value in this class.
   */
  public static final int Widget_LeanbackBase = 0x7f120304;       //  = R.style.Widget.LeanbackBase

  public static final int Widget_Leanback_BaseCardViewStyle = 0x7f1202b6;       //  = R.style.Widget.Leanback.BaseCardViewStyle

  public static final int Widget_Leanback_DetailsActionButtonStyle = 0x7f1202b7;       //  = R.style.Widget.Leanback.DetailsActionButtonStyle

  public static final int Widget_Leanback_DetailsActionButtonStyleBase = 0x7f1202b8;       //  = R.style.Widget.Leanback.DetailsActionButtonStyleBase

  public static final int Widget_Leanback_DetailsDescriptionBodyStyle = 0x7f1202b9;       //  = R.style.Widget.Leanback.DetailsDescriptionBodyStyle

  public static final int Widget_Leanback_DetailsDescriptionSubtitleStyle = 0x7f1202ba;       //  = R.style.Widget.Leanback.DetailsDescriptionSubtitleStyle

  public static final int Widget_Leanback_DetailsDescriptionTitleStyle = 0x7f1202bb;       //  = R.style.Widget.Leanback.DetailsDescriptionTitleStyle

  public static final int Widget_Leanback_ErrorMessageStyle = 0x7f1202bc;       //  = R.style.Widget.Leanback.ErrorMessageStyle

  public static final int Widget_Leanback_GridItems = 0x7f1202bd;       //  = R.style.Widget.Leanback.GridItems

  public static final int Widget_Leanback_GridItems_VerticalGridView = 0x7f1202be;       //  = R.style.Widget.Leanback.GridItems.VerticalGridView

  public static final int Widget_Leanback_GuidanceBreadcrumbStyle = 0x7f1202bf;       //  = R.style.Widget.Leanback.GuidanceBreadcrumbStyle

  public static final int Widget_Leanback_GuidanceContainerStyle = 0x7f1202c0;       //  = R.style.Widget.Leanback.GuidanceContainerStyle

  public static final int Widget_Leanback_GuidanceDescriptionStyle = 0x7f1202c1;       //  = R.style.Widget.Leanback.GuidanceDescriptionStyle

  public static final int Widget_Leanback_GuidanceIconStyle = 0x7f1202c2;       //  = R.style.Widget.Leanback.GuidanceIconStyle

  public static final int Widget_Leanback_GuidanceTitleStyle = 0x7f1202c3;       //  = R.style.Widget.Leanback.GuidanceTitleStyle

  public static final int Widget_Leanback_GuidedActionItemCheckmarkStyle = 0x7f1202c4;       //  = R.style.Widget.Leanback.GuidedActionItemCheckmarkStyle

  public static final int Widget_Leanback_GuidedActionItemChevronStyle = 0x7f1202c5;       //  = R.style.Widget.Leanback.GuidedActionItemChevronStyle

  public static final int Widget_Leanback_GuidedActionItemContainerStyle = 0x7f1202c6;       //  = R.style.Widget.Leanback.GuidedActionItemContainerStyle

  public static final int Widget_Leanback_GuidedActionItemContentStyle = 0x7f1202c7;       //  = R.style.Widget.Leanback.GuidedActionItemContentStyle

  public static final int Widget_Leanback_GuidedActionItemDescriptionStyle = 0x7f1202c8;       //  = R.style.Widget.Leanback.GuidedActionItemDescriptionStyle

  public static final int Widget_Leanback_GuidedActionItemIconStyle = 0x7f1202c9;       //  = R.style.Widget.Leanback.GuidedActionItemIconStyle

  public static final int Widget_Leanback_GuidedActionItemTitleStyle = 0x7f1202ca;       //  = R.style.Widget.Leanback.GuidedActionItemTitleStyle

  public static final int Widget_Leanback_GuidedActionsContainerStyle = 0x7f1202cb;       //  = R.style.Widget.Leanback.GuidedActionsContainerStyle

  public static final int Widget_Leanback_GuidedActionsListStyle = 0x7f1202cc;       //  = R.style.Widget.Leanback.GuidedActionsListStyle

  public static final int Widget_Leanback_GuidedActionsSelectorStyle = 0x7f1202cd;       //  = R.style.Widget.Leanback.GuidedActionsSelectorStyle

  public static final int Widget_Leanback_GuidedButtonActionsListStyle = 0x7f1202ce;       //  = R.style.Widget.Leanback.GuidedButtonActionsListStyle

  public static final int Widget_Leanback_GuidedSubActionsListStyle = 0x7f1202cf;       //  = R.style.Widget.Leanback.GuidedSubActionsListStyle

  /**
   * Header, Header_Section and Headers hold 0x7f1202d0 to 0x7f1202d2 in declaration order, because
   * Header.Section sorts before Headers in dotted form just as Header_Section does before Headers
   * in field form.
   */
  public static final int Widget_Leanback_Header = 0x7f1202d0;       //  = R.style.Widget.Leanback.Header

  public static final int Widget_Leanback_Header_Section = 0x7f1202d1;       //  = R.style.Widget.Leanback.Header.Section

  public static final int Widget_Leanback_Headers = 0x7f1202d2;       //  = R.style.Widget.Leanback.Headers

  public static final int Widget_Leanback_Headers_VerticalGridView = 0x7f1202d3;       //  = R.style.Widget.Leanback.Headers.VerticalGridView

  public static final int Widget_Leanback_ImageCardView = 0x7f1202d4;       //  = R.style.Widget.Leanback.ImageCardView

  /**
   * ImageCardViewStyle is declared before the ImageCardView_ fields but holds 0x7f1202da, after
   * ImageCardView.TitleStyle at 0x7f1202d9, because the dot in ImageCardView.TitleStyle sorts
   * before the S of ImageCardViewStyle.
   */
  public static final int Widget_Leanback_ImageCardViewStyle = 0x7f1202da;       //  = R.style.Widget.Leanback.ImageCardViewStyle

  public static final int Widget_Leanback_ImageCardView_BadgeStyle = 0x7f1202d5;       //  = R.style.Widget.Leanback.ImageCardView.BadgeStyle

  public static final int Widget_Leanback_ImageCardView_ContentStyle = 0x7f1202d6;       //  = R.style.Widget.Leanback.ImageCardView.ContentStyle

  public static final int Widget_Leanback_ImageCardView_ImageStyle = 0x7f1202d7;       //  = R.style.Widget.Leanback.ImageCardView.ImageStyle

  public static final int Widget_Leanback_ImageCardView_InfoAreaStyle = 0x7f1202d8;       //  = R.style.Widget.Leanback.ImageCardView.InfoAreaStyle

  public static final int Widget_Leanback_ImageCardView_TitleStyle = 0x7f1202d9;       //  = R.style.Widget.Leanback.ImageCardView.TitleStyle

  public static final int Widget_Leanback_OnboardingDescriptionStyle = 0x7f1202db;       //  = R.style.Widget.Leanback.OnboardingDescriptionStyle

  public static final int Widget_Leanback_OnboardingHeaderStyle = 0x7f1202dc;       //  = R.style.Widget.Leanback.OnboardingHeaderStyle

  public static final int Widget_Leanback_OnboardingLogoStyle = 0x7f1202dd;       //  = R.style.Widget.Leanback.OnboardingLogoStyle

  public static final int Widget_Leanback_OnboardingMainIconStyle = 0x7f1202de;       //  = R.style.Widget.Leanback.OnboardingMainIconStyle

  public static final int Widget_Leanback_OnboardingNavigatorContainerStyle = 0x7f1202df;       //  = R.style.Widget.Leanback.OnboardingNavigatorContainerStyle

  public static final int Widget_Leanback_OnboardingPageIndicatorStyle = 0x7f1202e0;       //  = R.style.Widget.Leanback.OnboardingPageIndicatorStyle

  public static final int Widget_Leanback_OnboardingStartButtonStyle = 0x7f1202e1;       //  = R.style.Widget.Leanback.OnboardingStartButtonStyle

  public static final int Widget_Leanback_OnboardingStartButtonStyleBase = 0x7f1202e2;       //  = R.style.Widget.Leanback.OnboardingStartButtonStyleBase

  public static final int Widget_Leanback_OnboardingTitleStyle = 0x7f1202e3;       //  = R.style.Widget.Leanback.OnboardingTitleStyle

  /**
   * After OnboardingTitleStyle at 0x7f1202e3, the next value declared is 0x7f1202e8, so 0x7f1202e4
   * through 0x7f1202e7 do not appear and neighbouring fields cannot be assumed to differ by one.
   */
  public static final int Widget_Leanback_PlaybackControlLabelStyle = 0x7f1202e8;       //  = R.style.Widget.Leanback.PlaybackControlLabelStyle

  public static final int Widget_Leanback_PlaybackControlsActionIconsStyle = 0x7f1202e9;       //  = R.style.Widget.Leanback.PlaybackControlsActionIconsStyle

  public static final int Widget_Leanback_PlaybackControlsButtonStyle = 0x7f1202ea;       //  = R.style.Widget.Leanback.PlaybackControlsButtonStyle

  public static final int Widget_Leanback_PlaybackControlsTimeStyle = 0x7f1202eb;       //  = R.style.Widget.Leanback.PlaybackControlsTimeStyle

  public static final int Widget_Leanback_PlaybackMediaItemDetailsStyle = 0x7f1202ec;       //  = R.style.Widget.Leanback.PlaybackMediaItemDetailsStyle

  public static final int Widget_Leanback_PlaybackMediaItemDurationStyle = 0x7f1202ed;       //  = R.style.Widget.Leanback.PlaybackMediaItemDurationStyle

  public static final int Widget_Leanback_PlaybackMediaItemNameStyle = 0x7f1202ee;       //  = R.style.Widget.Leanback.PlaybackMediaItemNameStyle

  public static final int Widget_Leanback_PlaybackMediaItemNumberStyle = 0x7f1202ef;       //  = R.style.Widget.Leanback.PlaybackMediaItemNumberStyle

  public static final int Widget_Leanback_PlaybackMediaItemNumberViewFlipperStyle = 0x7f1202f0;       //  = R.style.Widget.Leanback.PlaybackMediaItemNumberViewFlipperStyle

  public static final int Widget_Leanback_PlaybackMediaItemRowStyle = 0x7f1202f1;       //  = R.style.Widget.Leanback.PlaybackMediaItemRowStyle

  public static final int Widget_Leanback_PlaybackMediaItemSeparatorStyle = 0x7f1202f2;       //  = R.style.Widget.Leanback.PlaybackMediaItemSeparatorStyle

  public static final int Widget_Leanback_PlaybackMediaListHeaderStyle = 0x7f1202f3;       //  = R.style.Widget.Leanback.PlaybackMediaListHeaderStyle

  public static final int Widget_Leanback_PlaybackMediaListHeaderTitleStyle = 0x7f1202f4;       //  = R.style.Widget.Leanback.PlaybackMediaListHeaderTitleStyle

  public static final int Widget_Leanback_PlaybackRow = 0x7f1202f5;       //  = R.style.Widget.Leanback.PlaybackRow

  public static final int Widget_Leanback_Row = 0x7f1202f6;       //  = R.style.Widget.Leanback.Row

  public static final int Widget_Leanback_Row_Header = 0x7f1202f7;       //  = R.style.Widget.Leanback.Row.Header

  /**
   * Row_HeaderDock (0x7f1202f9) is declared before Row_Header_Description (0x7f1202f8) but is one
   * higher, because Row.Header.Description sorts ahead of Row.HeaderDock once the underscores are
   * read as dots.
   */
  public static final int Widget_Leanback_Row_HeaderDock = 0x7f1202f9;       //  = R.style.Widget.Leanback.Row.HeaderDock

  public static final int Widget_Leanback_Row_Header_Description = 0x7f1202f8;       //  = R.style.Widget.Leanback.Row.Header.Description

  public static final int Widget_Leanback_Row_HorizontalGridView = 0x7f1202fa;       //  = R.style.Widget.Leanback.Row.HorizontalGridView

  public static final int Widget_Leanback_Row_HoverCardDescription = 0x7f1202fb;       //  = R.style.Widget.Leanback.Row.HoverCardDescription

  public static final int Widget_Leanback_Row_HoverCardTitle = 0x7f1202fc;       //  = R.style.Widget.Leanback.Row.HoverCardTitle

  public static final int Widget_Leanback_Rows = 0x7f1202fd;       //  = R.style.Widget.Leanback.Rows

  public static final int Widget_Leanback_Rows_VerticalGridView = 0x7f1202fe;       //  = R.style.Widget.Leanback.Rows.VerticalGridView

  public static final int Widget_Leanback_SearchOrbViewStyle = 0x7f1202ff;       //  = R.style.Widget.Leanback.SearchOrbViewStyle

  public static final int Widget_Leanback_Title = 0x7f120300;       //  = R.style.Widget.Leanback.Title

  /**
   * TitleView (0x7f120303) precedes Title_Icon (0x7f120301) and Title_Text (0x7f120302) in
   * declaration order, the reverse of their value order, for the same dot-before-letter reason.
   */
  public static final int Widget_Leanback_TitleView = 0x7f120303;       //  = R.style.Widget.Leanback.TitleView

  public static final int Widget_Leanback_Title_Icon = 0x7f120301;       //  = R.style.Widget.Leanback.Title.Icon

  public static final int Widget_Leanback_Title_Text = 0x7f120302;       //  = R.style.Widget.Leanback.Title.Text

  /**
   * Widget_Support_CoordinatorLayout is the last field and, at 0x7f120374, the largest value in
   * the class. The jump from 0x7f120304 shows again that the values do not form a dense range.
   */
  public static final int Widget_Support_CoordinatorLayout = 0x7f120374;       //  = R.style.Widget.Support.CoordinatorLayout

  /**
   * The private constructor stops instances being made from outside the class, and the final
   * modifier rules out subclasses. Since every member is static, an instance would have nothing to
   * hold.
   */
  private R$style() {}
}
