/*
 * Builds the game's popups (reward, rating, daily calendar, lucky wheel, shop, starter-pack offer,
 * achievements, settings and tutorial) as GameDialog instances assembled from the small view
 * helpers at the bottom of the class. The public methods read state from Prefs, lay out views, and
 * wire click listeners that change Prefs directly or through give(). After a change they run the
 * caller's optional onChanged Runnable so the screen behind can redraw. Claims, spins and
 * purchases update Prefs before reward() is opened, and reward() only displays the result. While
 * the shop is open it keeps a BillingManager listener registered and removes it on dismiss; the
 * static tables at the end map booster and theme indexes to resources.
 */
package com.welrevik.gemgrid.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import com.welrevik.gemgrid.R;
import com.welrevik.gemgrid.ads.AdManager;
import com.welrevik.gemgrid.audio.SoundManager;
import com.welrevik.gemgrid.billing.BillingManager;
import com.welrevik.gemgrid.config.GameConfig;
import com.welrevik.gemgrid.config.IapConfig;
import com.welrevik.gemgrid.economy.Achievements;
import com.welrevik.gemgrid.economy.Prefs;

import java.util.Random;

/**
 * All popups: rewards, daily bonus, spin, shop, achievements, settings,
 * how-to-play.
 */
public final class Dialogs {

    /**
     * Never instantiated; every member is static and takes the Activity it builds views for.
     */
    private Dialogs() {
    }

    // ==================================================================
    // Reward popup.
    // ==================================================================

    /**
     * One shared reward popup: huge icon / badge / coin pile, a line of text,
     * an OK button. Coins are given by the caller first — this only shows it.
     */
    public static void reward(final Activity activity, final CharSequence wonText, final int iconRes) {
        final GameDialog d = new GameDialog(activity)
                .title(R.string.reward_title, R.drawable.ribbon_gold)
                .size(820, 720);

        // The 200 by 200 size goes through px(), like every size passed to the helpers below.
        ImageView icon = image(activity, iconRes, 200, 200);
        d.content(icon);
        // Gentle bounce-in.
        icon.setScaleX(0f);
        icon.setScaleY(0f);
        // The icon starts at scale 0. The OvershootInterpolator with tension 2.2 grows it past
        // full size and settles it back at 1 over 380 ms.
        icon.animate().scaleX(1f).scaleY(1f).setDuration(380)
                .setInterpolator(new android.view.animation.OvershootInterpolator(2.2f)).start();

        // Colour 0 makes text() keep the GameButton's default text colour instead of setting one.
        d.content(text(activity, activity.getString(R.string.you_won, wonText), 40, 0));
        // OK only closes the popup; no state is touched here.
        d.button(R.drawable.btn_green_small, activity.getString(R.string.ok), v -> d.dismiss());
        d.show();
    }

    // ==================================================================
    // Rate us.
    // ==================================================================

    /** Asks for a rating and opens the store page on agreement. */
    public static void rateUs(final Activity activity) {
        // The flag is stored as soon as the popup opens, so it counts as asked whichever button
        // the player then picks.
        Prefs.get(activity).setRateAsked();
        final GameDialog d = new GameDialog(activity)
                .title(R.string.rate_us, R.drawable.ribbon_gold)
                .size(860, 760)
                .closable(false);

        LinearLayout stars = row(activity);
        // Five decorative star images with no listeners; no rating value is collected here, and
        // only the store page is opened.
        for (int i = 0; i < 5; i++) {
            stars.addView(image(activity, R.drawable.ic_star, 120, 120));
        }
        d.content(stars);
        d.content(space(activity, 20));
        d.content(text(activity, activity.getString(R.string.rate_q), 38, SOFT));

        // Later just closes; the rate-asked flag was already set above.
        d.button(R.drawable.btn_gray_small, activity.getString(R.string.later), v -> d.dismiss());
        d.button(R.drawable.btn_green_small, activity.getString(R.string.rate_now), v -> {
            d.dismiss();
            openStore(activity);
        });
        d.show();
    }

    /**
     * An empty GameConfig.RATE_URL falls back to the Play Store details page built from this app's
     * own package name.
     */
    static void openStore(Activity activity) {
        String url = GameConfig.RATE_URL;
        if (url.isEmpty()) {
            url = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
        }
        openUrl(activity, url);
    }

    /**
     * Any exception from startActivity is swallowed, for example ActivityNotFoundException when no
     * app handles ACTION_VIEW for the URL, so a failed link does nothing instead of crashing.
     */
    static void openUrl(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception ignored) {
        }
    }

    // ==================================================================
    // Daily reward calendar.
    // ==================================================================

    /**
     * Calendar of the daily rewards. Claiming the last day also gives one of
     * every booster.
     */
    public static void daily(final Activity activity, final Runnable onChanged) {
        final Prefs p = Prefs.get(activity);
        // A value of 0 or more is the calendar index that can be claimed now; a negative value
        // means nothing is claimable today.
        final int available = p.dailyIndexAvailable();
        final int days = GameConfig.DAILY_REWARD.length;
        // With nothing to claim, the last claimed day is derived from the streak, wrapping around
        // the table. With a 7-entry table and a streak of 3, (3 - 1 + 7) % 7 = 2, so days 1 to 3
        // show as done.
        final int todayIndex = available >= 0 ? available : (p.dailyStreak() - 1 + days) % days;

        final GameDialog d = new GameDialog(activity)
                .title(R.string.daily_reward, R.drawable.ribbon_gold)
                .size(960, 1380);

        // Rows of up to four cards; the wide last-day card gets a row of its own.
        LinearLayout grid = column(activity);
        LinearLayout line = row(activity);

        for (int i = 0; i < days; i++) {
            // When a claim is open, only the days before it are claimed. Otherwise every day up to
            // and including todayIndex is.
            final boolean claimed = available >= 0 ? i < available : i <= todayIndex;
            // Only the claimable card is today, so no card is marked today once the reward is
            // taken.
            final boolean today = available >= 0 && i == available;
            // The last entry is the gift day. Its card is drawn 410 wide instead of 200 so it
            // fills a row alone.
            final boolean gift = i == days - 1;

            FrameLayout card = new FrameLayout(activity);
            // Today wins over claimed, and claimed wins over normal, when picking the card
            // background.
            card.setBackgroundResource(today ? R.drawable.card_day_today
                    : claimed ? R.drawable.card_day_claimed : R.drawable.card_day_normal);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(px(activity, gift ? 410 : 200), px(activity, 280));
            lp.setMargins(px(activity, 5), px(activity, 8), px(activity, 5), px(activity, 8));
            card.setLayoutParams(lp);

            // The claimable card says Today in a warm highlight colour. The others show their
            // 1-based day number, so index 0 reads as day 1.
            GameButton day = text(activity, today ? activity.getString(R.string.today)
                    : activity.getString(R.string.day_n, i + 1), 30, today ? 0xFFFFF1A0 : SOFT);
            FrameLayout.LayoutParams dl = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
            dl.topMargin = px(activity, 14);
            card.addView(day, dl);

            ImageView gem = new ImageView(activity);
            int amount = GameConfig.DAILY_REWARD[i];
            // The coin pile grows with the amount: 200 or more is large, 100 to 199 medium, and
            // below that small. For example, 150 picks the medium pile, and the gift day always
            // uses the starter-pack art.
            gem.setImageResource(gift ? R.drawable.shop_starter
                    : amount >= 200 ? R.drawable.shop_coins_large
                    : amount >= 100 ? R.drawable.shop_coins_medium : R.drawable.shop_coins_small);
            FrameLayout.LayoutParams il = new FrameLayout.LayoutParams(px(activity, 120), px(activity, 120),
                    Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            il.topMargin = px(activity, 64);
            card.addView(gem, il);

            // The gift card lists coins plus all boosters in a smaller 26 size, wrapped to at most
            // two lines. Other cards show only the formatted amount.
            GameButton num = text(activity, gift
                    ? activity.getString(R.string.reward_coins, amount) + " + " + activity.getString(R.string.all_boosters)
                    : Ui.num(amount), gift ? 26 : 34, 0);
            num.setMaxLines(2);
            FrameLayout.LayoutParams nl = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            nl.bottomMargin = px(activity, 22);
            card.addView(num, nl);

            // Past days get a check mark in the top end corner and a half-transparent coin image.
            if (claimed && !today) {
                ImageView check = new ImageView(activity);
                check.setImageResource(R.drawable.ic_check);
                card.addView(check, new FrameLayout.LayoutParams(px(activity, 70), px(activity, 70), Gravity.TOP | Gravity.END));
                gem.setAlpha(0.5f);
            }
            if (today) {
                // The claimable card pulses until the dialog closes.
                pulse(card);
            }
            line.addView(card);
            // A row is closed after four cards or right after the second-to-last card, so the gift
            // card always starts a row of its own. With 7 days, cards 0 to 3 fill row one, cards 4
            // and 5 close row two at i = 5, and card 6 is left for the check below.
            if (line.getChildCount() == 4 || i == days - 2) {
                grid.addView(line);
                line = row(activity);
            }
        }
        // Adds the last, partly filled row, which holds the gift card.
        if (line.getChildCount() > 0) {
            grid.addView(line);
        }
        d.content(grid);
        d.content(space(activity, 10));

        // Claimable days show an empty line here, so the layout keeps the same slots in both
        // cases.
        d.content(text(activity, available >= 0 ? "" : activity.getString(R.string.come_back_tomorrow), 34, SOFT));

        if (available >= 0) {
            d.button(R.drawable.btn_green, activity.getString(R.string.claim), v -> {
                // Prefs decides again at tap time. A negative index means nothing was claimed, and
                // the popup stays open unchanged.
                int idx = Prefs.get(activity).claimDaily();
                if (idx < 0) {
                    return;
                }
                // The coin amount comes from the index Prefs returned, not from the one captured
                // when the popup was built, so the payout matches what was recorded.
                int coins = GameConfig.DAILY_REWARD[idx];
                // Booster type -1 with amount 0 makes give() add coins only and play the coin
                // sound.
                give(activity, coins, -1, 0);
                boolean gift = idx == GameConfig.DAILY_REWARD.length - 1;
                if (gift) {
                    // The gift day adds one of each booster type, 0 to BOOSTER_COUNT - 1, straight
                    // through Prefs, so no second coin sound plays.
                    for (int b = 0; b < GameConfig.BOOSTER_COUNT; b++) {
                        Prefs.get(activity).addBooster(b, 1);
                    }
                }
                // The calendar closes and the caller refreshes its coin display before the reward
                // popup is opened on top.
                d.dismiss();
                if (onChanged != null) {
                    onChanged.run();
                }
                reward(activity, activity.getString(R.string.reward_coins, coins)
                                + (gift ? " + " + activity.getString(R.string.all_boosters) : ""),
                        gift ? R.drawable.shop_starter : R.drawable.shop_coins_large);
            });
        } else {
            // With nothing to claim, the only action is a gray OK that closes the popup.
            d.button(R.drawable.btn_gray_small, activity.getString(R.string.ok), v -> d.dismiss());
        }
        d.show();
    }

    /**
     * Loops the view's scale between 1.07 and 1, 600 ms each way. The anonymous Runnable keeps the
     * direction in big and re-registers itself as the end action of each new animation.
     */
    static void pulse(final android.view.View view) {
        view.animate().scaleX(1.07f).scaleY(1.07f).setDuration(600).withEndAction(new Runnable() {
            boolean big = true;

            @Override
            public void run() {
                // The first animation grows to 1.07 with big still true, so this flip makes the
                // next step shrink back to 1, then grow again, and so on.
                big = !big;
                // Once the view is detached, for example after its dialog closes, no new animation
                // is started and the loop ends.
                if (view.isAttachedToWindow()) {
                    view.animate().scaleX(big ? 1.07f : 1f).scaleY(big ? 1.07f : 1f)
                            .setDuration(600).withEndAction(this).start();
                }
            }
        }).start();
    }

    // ==================================================================
    // Lucky spin.
    // ==================================================================

    /** One free spin a day, further spins for rewarded ads. */
    public static void spin(final Activity activity, final Runnable onChanged) {
        final GameDialog d = new GameDialog(activity)
                .title(R.string.lucky_spin, R.drawable.ribbon_purple)
                .size(960, 1260)
                .closable(true);

        // The wheel is a 780 by 780 square that picks up the dialog content's layout.
        final WheelView wheel = new WheelView(activity);
        wheel.setLayoutParams(new LinearLayout.LayoutParams(px(activity, 780), px(activity, 780)));
        d.content(wheel);

        // The status text starts empty and is filled by refresh and by the spin result.
        final GameButton status = text(activity, "", 34, SOFT);
        d.content(status);
        final GameButton spinBtn = bigButton(activity, R.drawable.btn_green, "", 0);
        d.content(spinBtn);

        // Picks the button state in priority order: the free daily spin first, then an ad spin if
        // any are left today and a rewarded ad is loaded, otherwise a dimmed spin-tomorrow look.
        // The button stays clickable in that last state, but the click handler below matches
        // neither branch and does nothing.
        final Runnable refresh = () -> {
            Prefs p = Prefs.get(activity);
            if (p.freeSpinAvailable()) {
                spinBtn.setText(R.string.free_spin);
                spinBtn.setBackgroundResource(R.drawable.btn_green);
                spinBtn.setAlpha(1f);
                status.setText("");
            } else if (p.adSpinsLeftToday() > 0 && AdManager.get().isRewardedReady()) {
                spinBtn.setText(R.string.spin_ad);
                spinBtn.setBackgroundResource(R.drawable.btn_blue);
                spinBtn.setAlpha(1f);
                status.setText(activity.getString(R.string.ads_left_today, p.adSpinsLeftToday()));
            } else {
                spinBtn.setText(R.string.spin_tomorrow);
                spinBtn.setBackgroundResource(R.drawable.btn_gray);
                spinBtn.setAlpha(0.6f);
                status.setText("");
            }
        };
        // Sets the initial button and status before the dialog is shown.
        refresh.run();

        final Runnable doSpin = () -> {
            // The prize slot is chosen here, uniformly over WHEEL_PRIZES. The wheel only animates
            // to it and reports it back.
            final int target = new Random().nextInt(GameConfig.WHEEL_PRIZES.length);
            spinBtn.setAlpha(0.5f);
            // The dialog cannot be cancelled with back or an outside tap while the wheel turns, so
            // it cannot close before the prize is given.
            d.setCancelable(false);
            // Each WHEEL_PRIZES entry is read as coins at index 0 and a booster type at index 1,
            // with an amount of 1. For example, {50, -1} gives 50 coins only, and {0, 2} gives one
            // booster of type 2, because give() skips zero coins.
            wheel.spinTo(target, slot -> {
                int[] prize = GameConfig.WHEEL_PRIZES[slot];
                give(activity, prize[0], prize[1], 1);
                SoundManager.get(activity).play(SoundManager.Sfx.SPIN_WIN);
                // refresh runs before the status is set because refresh clears the status in the
                // free and tomorrow branches. Reversing the order would wipe the won text.
                d.setCancelable(true);
                refresh.run();
                status.setText(activity.getString(R.string.you_won, rewardText(activity, prize[0], prize[1], 1)));
                if (onChanged != null) {
                    onChanged.run();
                }
            });
        };

        spinBtn.setOnClickListener(v -> {
            // Taps during a spin are ignored, so a second free or ad spin cannot be used up
            // mid-animation.
            if (wheel.isSpinning()) {
                return;
            }
            Prefs p = Prefs.get(activity);
            SoundManager.get(activity).play(SoundManager.Sfx.BUTTON);
            if (p.freeSpinAvailable()) {
                // The free spin is consumed before the wheel starts, not when the prize lands.
                p.useFreeSpin();
                doSpin.run();
            } else if (p.adSpinsLeftToday() > 0 && AdManager.get().isRewardedReady()) {
                // An ad spin is consumed only when the ad reports the reward as earned. Otherwise
                // refresh redraws the button, since the ad may no longer be ready.
                AdManager.get().showRewarded(activity, earned -> {
                    if (earned) {
                        Prefs.get(activity).useAdSpin();
                        doSpin.run();
                    } else {
                        refresh.run();
                    }
                });
            }
        });
        d.show();
    }

    // ==================================================================
    // Shop.
    // ==================================================================

    /** Free coins for ads, boosters for coins, and in-app products. */
    public static void shop(final Activity activity, final Runnable onChanged) {
        final GameDialog d = new GameDialog(activity)
                .title(R.string.shop_title, R.drawable.ribbon_gold)
                .size(980, 1520);

        final LinearLayout list = column(activity);
        // The coin label is shared with refresh. refresh also runs onChanged each time, so the
        // caller's coin display changes together with the shop's.
        final GameButton coinsText = text(activity, "", 40, 0);

        final Runnable refresh = () -> {
            coinsText.setText(Ui.coins(Prefs.get(activity).coins()));
            if (onChanged != null) {
                onChanged.run();
            }
        };

        // ---- Top bar: coin icon + amount. ----
        coinsText.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        d.content(row(activity, image(activity, R.drawable.ic_coin, 70, 70), coinsText));

        // ---- Free coins for a rewarded ad, limited per day. ----
        Prefs p = Prefs.get(activity);
        // The free-coins block is built only when the daily allowance remains and a rewarded ad is
        // loaded at the moment the shop opens. Otherwise it is absent until the shop is built
        // again.
        if (p.freeCoinsLeftToday() > 0 && AdManager.get().isRewardedReady()) {
            list.addView(text(activity, activity.getString(R.string.shop_free), 36, SOFT));
            final GameButton free = bigButton(activity, R.drawable.btn_blue,
                    activity.getString(R.string.watch_ad_coins, GameConfig.FREE_COINS_AMOUNT), R.drawable.btn_ad);
            final GameButton left = text(activity, activity.getString(R.string.ads_left_today, p.freeCoinsLeftToday()), 30, SOFT);
            free.setOnClickListener(v -> {
                Prefs live = Prefs.get(activity);
                // The allowance is checked again at tap time. It may have run out since the shop
                // was built, and then the button is simply switched off.
                if (live.freeCoinsLeftToday() <= 0) {
                    disableFreeCoins(free);
                    return;
                }
                // The button is disabled before the ad starts, so repeated taps cannot launch a
                // second ad.
                free.setEnabled(false);
                AdManager.get().showRewarded(activity, earned -> {
                    Prefs x = Prefs.get(activity);
                    // Coins are paid only if the ad was earned and the allowance is still above
                    // zero when the callback arrives. The allowance is used first, then the coins
                    // are given and the labels updated.
                    if (earned && x.freeCoinsLeftToday() > 0) {
                        x.useFreeCoins();
                        give(activity, GameConfig.FREE_COINS_AMOUNT, -1, 0);
                        left.setText(activity.getString(R.string.ads_left_today, x.freeCoinsLeftToday()));
                        refresh.run();
                    }
                    // An exhausted allowance leaves the button dimmed and unclickable; otherwise
                    // it is enabled again for the next ad.
                    if (x.freeCoinsLeftToday() <= 0) {
                        disableFreeCoins(free);
                    } else {
                        free.setEnabled(true);
                    }
                });
            });
            list.addView(free);
            list.addView(left);
            list.addView(space(activity, 16));
        }

        // ---- Boosters (coins). ----
        list.addView(text(activity, activity.getString(R.string.shop_boosters), 36, SOFT));
        for (int i = 0; i < GameConfig.BOOSTER_COUNT; i++) {
            // A final copy of the loop index is taken so the click listener keeps its own booster
            // type.
            final int t = i;
            final GameButton owned = text(activity, activity.getString(R.string.owned_n, p.booster(i)), 30, SOFT);
            LinearLayout info = info(activity,
                    text(activity, activity.getString(BOOSTER_NAMES[i]), 36, 0),
                    text(activity, activity.getString(BOOSTER_DESCS[i]), 30, SOFT),
                    owned);

            // The listener is null here and set below, because it needs the owned label and type
            // built for this row.
            GameButton buy = button(activity, R.drawable.btn_orange_small,
                    Ui.num(GameConfig.BOOSTER_PRICE[i]), 230, 110, 34, null);
            // Coin icon inside the price button.
            Drawable coin = ResourcesCompat.getDrawable(activity.getResources(), R.drawable.ic_coin, activity.getTheme());
            if (coin != null) {
                // setCompoundDrawables draws the drawable at its current bounds. A freshly loaded
                // drawable has empty bounds, so without this 48 by 48 box the coin would not show.
                coin.setBounds(0, 0, px(activity, 48), px(activity, 48));
                buy.setCompoundDrawables(coin, null, null, null);
            }
            buy.setOnClickListener(v -> {
                Prefs live = Prefs.get(activity);
                // A false result plays the invalid sound and shows the not-enough-coins toast, and
                // no booster is added.
                if (!live.spendCoins(GameConfig.BOOSTER_PRICE[t])) {
                    SoundManager.get(activity).play(SoundManager.Sfx.INVALID);
                    toast(activity, activity.getString(R.string.not_enough_coins));
                    return;
                }
                // After a successful spend, one booster is added, the owned count is read back
                // from Prefs, and refresh updates the coin label and the caller.
                live.addBooster(t, 1);
                SoundManager.get(activity).play(SoundManager.Sfx.COIN);
                owned.setText(activity.getString(R.string.owned_n, live.booster(t)));
                refresh.run();
            });

            list.addView(plateRow(activity, image(activity, BOOSTER_ICONS[i], 130, 140), info, buy));
        }

        // ---- Coin packs + special packs (only while billing is connected). ----
        BillingManager bm = BillingManager.get();
        // Purchase rows exist only while billing reports ready. Otherwise the shop shows just the
        // free coins and the boosters.
        if (bm.isReady()) {
            list.addView(space(activity, 16));
            list.addView(text(activity, activity.getString(R.string.shop_coins), 36, SOFT));
            int[] coinPackIcons = {R.drawable.shop_coins_small, R.drawable.shop_coins_medium, R.drawable.shop_coins_large};
            for (int i = 0; i < IapConfig.COIN_PACKS.length; i++) {
                IapConfig.CoinPack pack = IapConfig.COIN_PACKS[i];
                String price = bm.price(pack.id);
                // A pack with no price from billing, for example an unknown product id, gets no
                // row.
                if (price == null) {
                    continue;
                }
                // A negative bonusBooster means no bonus line. Type 1 with bonusAmount 2 gives "+
                // 2× " followed by that booster's name.
                String bonus = pack.bonusBooster >= 0
                        ? "+ " + pack.bonusAmount + "× " + activity.getString(BOOSTER_NAMES[pack.bonusBooster]) : "";
                // The icon index is capped at the last of the three piles. A fourth pack, i = 3,
                // gets min(3, 2) = 2, the large pile.
                list.addView(iapRow(activity, coinPackIcons[Math.min(i, coinPackIcons.length - 1)],
                        activity.getString(R.string.reward_coins, pack.coins), bonus, price,
                        v -> bm.buy(activity, pack.id)));
            }
            // The starter pack row is hidden once it has been bought, or when billing has no price
            // for it.
            if (!p.starterPackBought() && bm.price(IapConfig.STARTER_PACK_ID) != null) {
                list.addView(iapRow(activity, R.drawable.shop_starter,
                        activity.getString(R.string.starter_pack),
                        activity.getString(R.string.reward_coins, IapConfig.STARTER_PACK_COINS)
                                + " + " + activity.getString(R.string.all_boosters)
                                + " x" + IapConfig.STARTER_PACK_BOOSTERS_EACH,
                        bm.price(IapConfig.STARTER_PACK_ID),
                        v -> bm.buy(activity, IapConfig.STARTER_PACK_ID)));
            }
            if (bm.price(IapConfig.REMOVE_ADS_ID) != null) {
                // Once ads are removed, the row shows purchased with a null action, which makes
                // iapRow draw a gray button with no listener.
                boolean owned = p.adsRemoved();
                list.addView(iapRow(activity, R.drawable.shop_remove_ads,
                        activity.getString(R.string.remove_ads), "",
                        owned ? activity.getString(R.string.purchased) : bm.price(IapConfig.REMOVE_ADS_ID),
                        owned ? null : v -> bm.buy(activity, IapConfig.REMOVE_ADS_ID)));
            }
            // Restore only asks billing to restore. Results come back through the listener
            // registered below.
            list.addView(row(activity, button(activity, R.drawable.btn_gray_small,
                    activity.getString(R.string.restore_purchases), 460, 110, 30, v -> bm.restore())));
        }

        // The views are only touched on the UI thread. When the dialog is still showing, it is
        // closed and a fresh shop is built, so rows match the new ownership and prices. The
        // dismiss removes this listener, and the new shop registers its own.
        final BillingManager.Listener billingListener = () -> activity.runOnUiThread(() -> {
            refresh.run();
            if (d.isShowing()) {
                d.dismiss();
                shop(activity, onChanged);
            }
        });
        bm.addListener(billingListener);

        d.content(scroll(activity, list));
        // Removing the listener on dismiss stops a closed shop from rebuilding itself. The final
        // refresh gives the caller the latest coin total.
        d.setOnDismissListener(dlg -> {
            bm.removeListener(billingListener);
            refresh.run();
        });
        // Fills the coin label before the first frame and also runs onChanged once.
        refresh.run();
        d.show();
    }

    /**
     * Offers the starter pack once, after the player has played enough games.
     * Returns {@code true} if it was shown.
     */
    public static boolean maybeOfferStarterPack(final Activity activity) {
        Prefs p = Prefs.get(activity);
        BillingManager bm = BillingManager.get();
        // The price is null whenever billing is not ready, and that alone cancels the offer.
        String price = bm.isReady() ? bm.price(IapConfig.STARTER_PACK_ID) : null;
        // The offer needs a billing price, no earlier purchase, no earlier offer and enough games
        // played.
        if (price == null || p.starterPackBought() || p.starterPackOffered()
                || p.stat("games") < IapConfig.STARTER_PACK_SHOW_AFTER_GAMES) {
            return false;
        }
        // The offered flag is stored before the popup shows, so the offer appears only once even
        // if the player taps Later or closes it.
        p.setStarterPackOffered();
        final GameDialog d = new GameDialog(activity)
                .title(R.string.starter_pack, R.drawable.ribbon_gold)
                .size(880, 860);
        d.content(image(activity, R.drawable.shop_starter, 240, 240));
        d.content(text(activity, activity.getString(R.string.reward_coins, IapConfig.STARTER_PACK_COINS), 44, 0));
        d.content(text(activity, "+ " + IapConfig.STARTER_PACK_BOOSTERS_EACH + "× "
                + activity.getString(R.string.all_boosters), 34, SOFT));
        d.button(R.drawable.btn_gray_small, activity.getString(R.string.later), v -> d.dismiss());
        // The buy button is labelled with the store's formatted price. The popup closes before the
        // purchase flow starts.
        d.button(R.drawable.btn_green_small, price, v -> {
            d.dismiss();
            bm.buy(activity, IapConfig.STARTER_PACK_ID);
        });
        d.show();
        return true;
    }

    /**
     * Switches the free-coins button off for the rest of this shop's lifetime: disabled,
     * unclickable and dimmed to half opacity.
     */
    private static void disableFreeCoins(GameButton button) {
        button.setEnabled(false);
        button.setClickable(false);
        button.setAlpha(0.5f);
    }

    /** One plate row for an in-app product, with price and an optional buy action. */
    private static LinearLayout iapRow(Activity activity, int icon, String title, String subtitle,
                                        String price, android.view.View.OnClickListener buy) {
        LinearLayout info = info(activity,
                text(activity, title, 34, 0),
                text(activity, subtitle, 30, SOFT));
        // A null action gets the gray background and no listener. Otherwise it gets the green
        // background with the buy action.
        GameButton button = button(activity, buy == null ? R.drawable.btn_gray_small : R.drawable.btn_green_small,
                price, 250, 110, 30, buy);
        return plateRow(activity, image(activity, icon, 130, 130), info, button);
    }

    // ==================================================================
    // Achievements.
    // ==================================================================

    /** Achievement list with progress; claiming one rewards coins and shows its badge. */
    public static void achievements(final Activity activity, final Runnable onChanged) {
        final GameDialog d = new GameDialog(activity)
                .title(R.string.achievements_title, R.drawable.ribbon_purple)
                .size(980, 1520);

        final LinearLayout list = column(activity);
        Prefs p = Prefs.get(activity);
        // done means the reward was already claimed, and ready means it can be claimed now.
        // Progress is capped at the target for display, so 130 of 100 shows as 100 of 100.
        for (Achievements.Def a : Achievements.ALL) {
            boolean done = p.achievementUnlocked(a.id);
            boolean ready = Achievements.claimable(p, a);
            int prog = Math.min(a.target, Achievements.progress(p, a));

            LinearLayout info = info(activity,
                    text(activity, activity.getString(a.titleRes), 34, 0),
                    text(activity, activity.getString(a.descRes), 30, SOFT),
                    text(activity, activity.getString(R.string.progress_n, Ui.num(prog), Ui.num(a.target)),
                            26, done ? 0xFF8CF27A : SOFT));

            android.view.View right;
            // The right side shows one of three states: a check mark when claimed, a pulsing claim
            // button when ready, and otherwise a preview of the coin reward.
            if (done) {
                right = image(activity, R.drawable.ic_check, 100, 100);
            } else if (ready) {
                GameButton claim = button(activity, R.drawable.btn_green_small, activity.getString(R.string.claim),
                        230, 110, 32, null);
                right = claim;
                claim.setOnClickListener(v -> {
                    // The achievement is unlocked before the coins are given. The list then closes
                    // instead of being redrawn, the caller refreshes, and the reward popup shows
                    // the achievement's own badge.
                    Prefs.get(activity).unlockAchievement(a.id);
                    give(activity, a.reward, -1, 0);
                    d.dismiss();
                    if (onChanged != null) {
                        onChanged.run();
                    }
                    reward(activity, activity.getString(R.string.reward_coins, a.reward), a.badgeRes);
                });
                pulse(claim);
            } else {
                right = row(activity,
                        image(activity, R.drawable.ic_coin, 48, 48),
                        text(activity, "+" + a.reward, 30, SOFT));
                // The reward preview gets a fixed 170 width so the text columns of the rows line
                // up.
                right.setLayoutParams(new LinearLayout.LayoutParams(
                        px(activity, 170), ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            // Badges show as locked until they can be claimed.
            int badge = done || ready ? a.badgeRes : R.drawable.badge_locked;
            // Each row is badge, text column, then the state-dependent right side, on the shared
            // plate background.
            list.addView(plateRow(activity, image(activity, badge, 140, 150), info, right));
        }
        d.content(scroll(activity, list));
        d.show();
    }

    // ==================================================================
    // Settings.
    // ==================================================================

    public static void settings(final Activity activity, final Runnable onChanged) {
        final Prefs p = Prefs.get(activity);
        final GameDialog d = new GameDialog(activity)
                .title(R.string.settings_title, R.drawable.ribbon_purple)
                .size(960, 1520);

        final LinearLayout list = column(activity);

        // ---- Toggle rows. Each is the plate with a toggle image on it. ----
        list.addView(toggleRow(activity, R.string.sound, R.drawable.tg_sound_on, R.drawable.tg_sound_off,
                p.sound(), p::setSound));
        // Besides storing the flag, the music toggle starts or stops playback immediately.
        list.addView(toggleRow(activity, R.string.music, R.drawable.tg_music_on, R.drawable.tg_music_off,
                p.music(), on -> {
                    p.setMusic(on);
                    if (on) {
                        SoundManager.get(activity).resumeMusic();
                    } else {
                        SoundManager.get(activity).stopMusic();
                    }
                }));
        // Vibration, like sound, only stores the flag through the method reference.
        list.addView(toggleRow(activity, R.string.vibration, R.drawable.tg_vibrate_on, R.drawable.tg_vibrate_off,
                p.vibration(), p::setVibration));

        // ---- Block theme picker. ----
        list.addView(space(activity, 12));
        list.addView(text(activity, activity.getString(R.string.block_theme), 36, SOFT));
        // The picker runs onChanged on every selection, so the board theme can change while
        // settings stay open.
        list.addView(themePicker(activity, onChanged));

        // ---- Links. ----
        list.addView(space(activity, 12));
        list.addView(linkRow(activity, R.string.how_to_play, R.drawable.btn_info, v -> howToPlay(activity)));
        // This link opens the store directly instead of calling rateUs, so it does not set the
        // rate-asked flag.
        list.addView(linkRow(activity, R.string.rate_us, R.drawable.btn_rate, v -> openStore(activity)));
        list.addView(linkRow(activity, R.string.more_games, R.drawable.btn_shop, v -> openUrl(activity,
                GameConfig.MORE_GAMES_URL)));
        list.addView(linkRow(activity, R.string.contact, R.drawable.btn_contact, v -> {
            try {
                // The mailto: URI with ACTION_SENDTO targets mail apps. A failure such as no mail
                // app is swallowed, as in openUrl.
                activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + GameConfig.SUPPORT_EMAIL)));
            } catch (Exception ignored) {
            }
        }));
        list.addView(linkRow(activity, R.string.privacy_policy, R.drawable.btn_privacy,
                v -> openUrl(activity, GameConfig.PRIVACY_POLICY_URL)));
        // The privacy options row appears only when AdManager reports that the options are
        // required for this user.
        if (AdManager.get().isPrivacyOptionsRequired(activity)) {
            list.addView(linkRow(activity, R.string.privacy_options, R.drawable.btn_privacy,
                    v -> AdManager.get().showPrivacyOptions(activity)));
        }

        list.addView(space(activity, 10));
        // The version text is the fixed literal passed into the version string.
        list.addView(text(activity, activity.getString(R.string.version, "1.0"), 30, SOFT));

        d.content(scroll(activity, list));
        // Closing settings runs onChanged once more, after all toggles and theme picks.
        d.setOnDismissListener(dlg -> {
            if (onChanged != null) {
                onChanged.run();
            }
        });
        d.show();
    }

    /**
     * Builds one 200-wide column per theme. All columns share the cells array, so any tap can
     * re-mark every preview.
     */
    private static LinearLayout themePicker(final Activity activity, final Runnable onChanged) {
        final LinearLayout r = row(activity);
        // THEME_NAMES sets the count, and THEME_PREVIEW is read with the same index, so it needs
        // at least as many entries.
        final ImageView[] cells = new ImageView[THEME_NAMES.length];
        for (int i = 0; i < THEME_NAMES.length; i++) {
            final int t = i;
            LinearLayout col = column(activity);
            col.setLayoutParams(new LinearLayout.LayoutParams(
                    px(activity, 200), ViewGroup.LayoutParams.WRAP_CONTENT));
            ImageView img = image(activity, THEME_PREVIEW[i], 150, 150);
            cells[i] = img;
            col.addView(img);
            col.addView(text(activity, activity.getString(THEME_NAMES[i]), 28, 0));
            // A tap stores the theme index first, then marks only the tapped preview as selected
            // and dims the others.
            col.setOnClickListener(v -> {
                Prefs.get(activity).setTheme(t);
                SoundManager.get(activity).play(SoundManager.Sfx.PLACE);
                for (int j = 0; j < cells.length; j++) {
                    markTheme(cells[j], j == t);
                }
                if (onChanged != null) {
                    onChanged.run();
                }
            });
            r.addView(col);
        }
        int current = Prefs.get(activity).theme();
        // The stored theme is marked at build time. An index outside the table leaves every
        // preview unmarked.
        for (int i = 0; i < cells.length; i++) {
            markTheme(cells[i], i == current);
        }
        return r;
    }

    private static void markTheme(ImageView v, boolean on) {
        // The selected preview is fully opaque and scaled to 1.12. The others are dimmed to 0.55
        // and scaled to 0.92, animated over 160 ms.
        v.setAlpha(on ? 1f : 0.55f);
        v.animate().scaleX(on ? 1.12f : 0.92f).scaleY(on ? 1.12f : 0.92f).setDuration(160).start();
        // Selection ring drawn on the tile background.
        if (on) {
            android.graphics.drawable.GradientDrawable ring = new android.graphics.drawable.GradientDrawable();
            // The ring follows the layout width: 20% of it for the corner radius, and width / 25
            // for the stroke, at least 3. A 300 pixel width gives a radius of 60 and a stroke of
            // 12.
            ring.setCornerRadius(v.getLayoutParams().width * 0.2f);
            ring.setStroke(Math.max(3, v.getLayoutParams().width / 25), 0xFFFFE27A);
            v.setBackground(ring);
        } else {
            v.setBackground(null);
        }
    }

    /**
     * Receives the new toggle state, so toggleRow can take method references such as p::setSound
     * or a lambda with side effects.
     */
    interface BoolSetter {
        void set(boolean value);
    }

    private static LinearLayout toggleRow(final Activity activity, int labelRes, final int onRes, final int offRes,
                                           boolean initial, final BoolSetter setter) {
        // The current state lives in a one-element array because the click lambda must change it
        // and captured locals must be final.
        final boolean[] state = {initial};
        final ImageView toggle = image(activity, initial ? onRes : offRes, 120, 130);
        GameButton label = label(activity, activity.getString(labelRes), 38, 0, Gravity.START | Gravity.CENTER_VERTICAL);
        LinearLayout line = plateRow(activity, label, toggle);
        line.setPadding(px(activity, 34), px(activity, 6), px(activity, 16), px(activity, 6));
        line.setOnClickListener(v -> {
            // The state flips before the setter is called, so the setter always receives the new
            // value, and the image follows that same value.
            state[0] = !state[0];
            setter.set(state[0]);
            toggle.setImageResource(state[0] ? onRes : offRes);
            SoundManager.get(activity).play(SoundManager.Sfx.BUTTON);
        });
        return line;
    }

    private static LinearLayout linkRow(final Activity activity, int labelRes, int icon, final android.view.View.OnClickListener listener) {
        // The label takes the remaining row width after the icon, with a 24 start margin between
        // them.
        GameButton label = label(activity, activity.getString(labelRes), 36, 0, Gravity.START | Gravity.CENTER_VERTICAL);
        LinearLayout line = plateRow(activity, image(activity, icon, 100, 108), label);
        ((LinearLayout.LayoutParams) label.getLayoutParams()).setMarginStart(px(activity, 24));
        // The button sound plays before the link action runs, even if the action fails.
        line.setOnClickListener(v -> {
            SoundManager.get(activity).play(SoundManager.Sfx.BUTTON);
            listener.onClick(v);
        });
        return line;
    }

    // ==================================================================
    // How to play.
    // ==================================================================

    /** Three-page tutorial, also reachable from settings. */
    public static void howToPlay(final Activity activity) {
        final GameDialog d = new GameDialog(activity)
                .title(R.string.how_to_play, R.drawable.ribbon_purple)
                .size(960, 1260);

        // The page index is kept in an array so the lambdas can change it; it stays between 0 and
        // 2.
        final int[] page = {0};
        final LinearLayout holder = column(activity);
        // Zero height with weight 1 makes the holder take the leftover height in a vertical
        // LinearLayout parent, so the counter and buttons stay in place as pages change.
        holder.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        holder.setGravity(Gravity.CENTER);
        final GameButton counter = text(activity, "", 30, SOFT);
        d.content(holder);
        d.content(counter);

        // The buttons are created without actions because their handlers need render, which is
        // defined below; d.button returns the created button.
        final GameButton prev = d.button(R.drawable.btn_gray_small, activity.getString(R.string.prev), null);
        final GameButton next = d.button(R.drawable.btn_green_small, activity.getString(R.string.next), null);

        // Each call empties the holder and rebuilds the page from scratch. Any page index other
        // than 0 and 1 falls to the default, which is page 3.
        final Runnable render = () -> {
            holder.removeAllViews();
            int p = page[0];
            switch (p) {
                case 0: {
                    holder.addView(row(activity,
                            image(activity, R.drawable.block_jewel_6, 130, 130),
                            image(activity, R.drawable.block_jewel_6, 130, 130),
                            image(activity, R.drawable.block_jewel_6, 130, 130),
                            image(activity, R.drawable.block_jewel_6, 130, 130)));
                    // The single-block row is shifted to sit under the first block of the
                    // four-block row above it.
                    holder.addView(row(activity, image(activity, R.drawable.block_jewel_6, 130, 130)));
                    // Second row sits under the first: shifted left via right padding.
                    holder.getChildAt(1).setPadding(0, 0, px(activity, 390), 0);
                    holder.addView(space(activity, 30));
                    holder.addView(text(activity, activity.getString(R.string.howto_1), 38, 0));
                    break;
                }
                case 1: {
                    holder.addView(row(activity,
                            image(activity, R.drawable.block_jewel_0, 120, 120),
                            image(activity, R.drawable.block_jewel_1, 120, 120),
                            image(activity, R.drawable.block_jewel_2, 120, 120),
                            image(activity, R.drawable.block_jewel_3, 120, 120),
                            image(activity, R.drawable.block_jewel_4, 120, 120),
                            image(activity, R.drawable.block_jewel_5, 120, 120)));
                    holder.addView(space(activity, 30));
                    holder.addView(text(activity, activity.getString(R.string.howto_2), 38, 0));
                    break;
                }
                default: {
                    holder.addView(row(activity,
                            image(activity, R.drawable.ic_gem, 120, 120),
                            image(activity, R.drawable.ice_1, 120, 120),
                            image(activity, R.drawable.block_stone, 120, 120)));
                    holder.addView(space(activity, 20));
                    holder.addView(text(activity, activity.getString(R.string.howto_3), 34, 0));
                    holder.addView(space(activity, 20));
                    holder.addView(row(activity,
                            image(activity, R.drawable.booster_hammer, 120, 130),
                            image(activity, R.drawable.booster_bomb, 120, 130),
                            image(activity, R.drawable.booster_rotate, 120, 130),
                            image(activity, R.drawable.booster_refresh, 120, 130),
                            image(activity, R.drawable.booster_undo, 120, 130)));
                    holder.addView(text(activity, activity.getString(R.string.howto_4), 32, SOFT));
                    break;
                }
            }
            // The counter shows the page out of 3. Prev is dimmed on page one but stays clickable,
            // and its handler ignores it there. Next turns into OK on the last page.
            counter.setText(activity.getString(R.string.page_n, p + 1, 3));
            prev.setAlpha(p == 0 ? 0.4f : 1f);
            next.setText(p == 2 ? R.string.ok : R.string.next);
        };

        prev.setOnClickListener(v -> {
            if (page[0] > 0) {
                page[0]--;
                render.run();
            }
        });
        next.setOnClickListener(v -> {
            // On the last page, Next marks the "howto" tip as seen and closes. Closing the popup
            // any other way does not set that flag.
            if (page[0] < 2) {
                page[0]++;
                render.run();
            } else {
                Prefs.get(activity).setTipSeen("howto");
                d.dismiss();
            }
        });
        render.run();
        d.show();
    }

    // ==================================================================
    // Reward granting shared by every popup.
    // ==================================================================

    /** Coins + an optional booster, then the matching sound. */
    static void give(Activity activity, int coins, int boosterType, int boosterAmount) {
        Prefs p = Prefs.get(activity);
        // Zero or negative coins are not added.
        if (coins > 0) {
            p.addCoins(coins);
        }
        // The booster is added only for a type of 0 or more and a positive amount, so callers pass
        // -1 and 0 for coins only. The coin sound plays in every case, even when nothing was
        // added.
        if (boosterType >= 0 && boosterAmount > 0) {
            p.addBooster(boosterType, boosterAmount);
        }
        SoundManager.get(activity).play(SoundManager.Sfx.COIN);
    }

    /** "1× Hammer + 30 coins" style line for popups. */
    static String rewardText(Activity activity, int coins, int boosterType, int boosterAmount) {
        // With a booster, the booster comes first and coins are appended only when positive. For
        // example, (30, 0, 1) reads "1× " plus booster 0's name, then " + " and the 30-coins text.
        // Without a booster, only the coins text is returned, even for 0 coins.
        if (boosterType >= 0 && boosterAmount > 0) {
            return boosterAmount + "× " + activity.getString(BOOSTER_NAMES[boosterType])
                    + (coins > 0 ? " + " + activity.getString(R.string.reward_coins, coins) : "");
        }
        return activity.getString(R.string.reward_coins, coins);
    }

    // ==================================================================
    // UI helpers.
    // ==================================================================

    private static int px(Activity activity, float v) {
        // Every size in this class goes through Ui.px before it is applied as pixels.
        return Ui.px(activity, v);
    }

    static ImageView image(Activity activity, int res, float w, float h) {
        // Returns the image with fixed LinearLayout params of the converted width and height;
        // callers may replace them.
        ImageView v = new ImageView(activity);
        v.setImageResource(res);
        v.setLayoutParams(new LinearLayout.LayoutParams(px(activity, w), px(activity, h)));
        return v;
    }

    static GameButton text(Activity activity, CharSequence s, float sizeSp, int color) {
        // A non-clickable GameButton serves as the text view. The size is converted with px and
        // applied in raw pixel units, and colour 0 keeps the default text colour. The view spans
        // the full parent width.
        GameButton v = new GameButton(activity);
        v.setClickable(false);
        v.setText(s);
        v.setTextSize(TypedValue.COMPLEX_UNIT_PX, px(activity, sizeSp));
        if (color != 0) {
            v.setTextColor(color);
        }
        v.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return v;
    }

    /** Text taking the remaining width of a row. */
    static GameButton label(Activity activity, CharSequence s, float sizeSp, int color, int gravity) {
        // Same as text, but with zero width and weight 1, so in a horizontal row it takes whatever
        // width the other children leave.
        GameButton v = text(activity, s, sizeSp, color);
        v.setGravity(gravity);
        v.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return v;
    }

    static LinearLayout row(Activity activity, android.view.View... views) {
        // Horizontal, with children centred both ways and added in argument order. The row spans
        // the parent width, and with no arguments it starts empty.
        LinearLayout l = new LinearLayout(activity);
        l.setOrientation(LinearLayout.HORIZONTAL);
        l.setGravity(Gravity.CENTER);
        for (android.view.View v : views) {
            l.addView(v);
        }
        l.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return l;
    }

    static LinearLayout column(Activity activity, android.view.View... views) {
        // Vertical, with children centred horizontally and added in argument order. The column
        // spans the parent width.
        LinearLayout l = new LinearLayout(activity);
        l.setOrientation(LinearLayout.VERTICAL);
        l.setGravity(Gravity.CENTER_HORIZONTAL);
        for (android.view.View v : views) {
            l.addView(v);
        }
        l.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return l;
    }

    static android.view.View space(Activity activity, float h) {
        android.view.View v = new android.view.View(activity);
        // A 1 pixel wide blank view used only for vertical gaps of the converted height.
        v.setLayoutParams(new LinearLayout.LayoutParams(1, px(activity, h)));
        return v;
    }

    static ScrollView scroll(Activity activity, android.view.View child) {
        // The scrollbar is hidden. Zero height with weight 1 lets the scroll area fill the
        // dialog's remaining height instead of growing with its content.
        ScrollView s = new ScrollView(activity);
        s.setVerticalScrollBarEnabled(false);
        s.addView(child);
        s.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return s;
    }

    static GameButton button(Activity activity, int bg, CharSequence label, float w, float h, float sizeSp, android.view.View.OnClickListener listener) {
        // The bottom padding is 7% of the height, so h = 110 gives px(7.7), lifting the label off
        // the bottom edge of the button art. A null listener leaves the button without an action.
        GameButton b = new GameButton(activity);
        b.setBackgroundResource(bg);
        b.setText(label);
        b.setTextSize(TypedValue.COMPLEX_UNIT_PX, px(activity, sizeSp));
        b.setPadding(px(activity, 14), 0, px(activity, 14), px(activity, h * 0.07f));
        b.setLayoutParams(new LinearLayout.LayoutParams(px(activity, w), px(activity, h)));
        b.setOnClickListener(listener);
        return b;
    }

    static GameButton bigButton(Activity activity, int bg, CharSequence label, int icon) {
        // A 640 by 170 button with size 40 text. Icon 0 means no icon. Otherwise the icon is drawn
        // 80 square at the start, with a 12 gap before the text.
        GameButton b = button(activity, bg, label, 640, 170, 40, null);
        if (icon != 0) {
            Drawable d = ResourcesCompat.getDrawable(activity.getResources(), icon, activity.getTheme());
            if (d != null) {
                int s = px(activity, 80);
                d.setBounds(0, 0, s, s);
                b.setCompoundDrawables(d, null, null, null);
                b.setCompoundDrawablePadding(px(activity, 12));
            }
        }
        return b;
    }

    /** Plate row: plate image background + a content row on top. */
    static LinearLayout plateRow(Activity activity, android.view.View... views) {
        // The row's centring and children come from row(); the plate background, inner padding and
        // 6 margins above and below are added on top.
        LinearLayout l = row(activity, views);
        l.setBackgroundResource(R.drawable.plate_row);
        l.setPadding(px(activity, 16), px(activity, 10), px(activity, 16), px(activity, 10));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, px(activity, 6), 0, px(activity, 6));
        l.setLayoutParams(lp);
        return l;
    }

    /** Start-aligned stacked text lines taking the remaining row width. */
    static LinearLayout info(Activity activity, GameButton... lines) {
        // The column is start-aligned with zero width and weight 1. Each line's params are reset
        // to full width and start gravity, replacing those set by text() or label(), and the
        // column gets a 20 start margin from the icon.
        LinearLayout l = column(activity, lines);
        l.setGravity(Gravity.START);
        l.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        for (GameButton t : lines) {
            t.setGravity(Gravity.START);
            t.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        ((LinearLayout.LayoutParams) l.getLayoutParams()).setMarginStart(px(activity, 20));
        return l;
    }

    static void toast(Activity activity, CharSequence s) {
        // A short toast on the given activity.
        Toast.makeText(activity, s, Toast.LENGTH_SHORT).show();
    }

    // ---- Booster presentation tables. ----
    static final int[] BOOSTER_ICONS = {
            R.drawable.booster_hammer, R.drawable.booster_bomb, R.drawable.booster_rotate,
            R.drawable.booster_refresh, R.drawable.booster_undo};
    /**
     * Indexed by booster type, in parallel with BOOSTER_ICONS, BOOSTER_DESCS and
     * GameConfig.BOOSTER_PRICE, for the GameConfig.BOOSTER_COUNT types.
     */
    static final int[] BOOSTER_NAMES = {
            R.string.booster_hammer, R.string.booster_bomb, R.string.booster_rotate,
            R.string.booster_refresh, R.string.booster_undo};
    /**
     * Read by the shop with the same loop index as BOOSTER_NAMES, so it needs at least
     * GameConfig.BOOSTER_COUNT entries.
     */
    static final int[] BOOSTER_DESCS = {
            R.string.booster_hammer_d, R.string.booster_bomb_d, R.string.booster_rotate_d,
            R.string.booster_refresh_d, R.string.booster_undo_d};

    /**
     * The number of entries sets how many columns the theme picker shows. Prefs stores the index
     * of the chosen entry as the theme.
     */
    static final int[] THEME_NAMES = {
            R.string.theme_jewel, R.string.theme_wood, R.string.theme_neon, R.string.theme_ice};
    /**
     * Read with the same index as THEME_NAMES in the picker, one preview image per theme.
     */
    static final int[] THEME_PREVIEW = {
            R.drawable.block_jewel_6, R.drawable.block_wood_1, R.drawable.block_neon_4, R.drawable.block_ice_4};

    /**
     * The secondary text colour used across the popups. Being non-zero, it is always applied by
     * text() instead of the default.
     */
    static final int SOFT = 0xFFE2D4FF;
}
