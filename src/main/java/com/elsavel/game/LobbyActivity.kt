/*
 * Shows a two-page lobby of game skins, keeps the stored credit balance on screen and starts
 * GameActivity with the chosen skin. Credits and the skin 2 unlock flag live in Prefs, which
 * onCreate initialises before any read. Clicks reach onClick, then startGame; for skin 2,
 * checkLock may spend credits through onApplyReward, which saves and redisplays the balance.
 * onResume re-reads both values each time the lobby returns.
 */
package com.elsavel.game

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.elsavel.R
import com.elsavel.utils.Prefs

class LobbyActivity : SlotBaseActivity(), View.OnClickListener {
    var _list: ViewPager? = null
    private lateinit var pagerAdapter: GamePageAdapter
    private lateinit var skin1: LobbyItem
    private lateinit var skin2: LobbyItem

    val UNLOCK_PRICE = 4000

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lobby)

        Prefs.init(this)

        // Skin 1 is marked open on every creation, so it never needs buying.
        Prefs.saveIntToPrefs("skin1", 1)

        skin1 = LobbyItem(1, this)
        skin2 = LobbyItem(2, this)
        // a recreated lobby shows the skins the system restored
        for (restored in supportFragmentManager.fragments.filterIsInstance<LobbyItem>())
            // Restored fragments replace the fresh ones, so the adapter holds the instances the
            // fragment manager already tracks.
            if (restored.skin == 1) skin1 = restored else skin2 = restored
        val lobbyItems = ArrayList<LobbyItem>()
        lobbyItems.addAll(listOf(
            skin1,
            skin2
        ))
        // This local shadows the _list field, so the arrow buttons below move this pager; the
        // field is not assigned here.
        val _list: ViewPager = findViewById(R.id.list)
        pagerAdapter = GamePageAdapter(supportFragmentManager, lobbyItems)
        _list.adapter = pagerAdapter

        updateScore()

        findViewById<Button>(R.id.to_left).setOnClickListener {
            _list?.setCurrentItem(0, true)
        }

        findViewById<Button>(R.id.to_right).setOnClickListener {
            _list?.setCurrentItem(1, true)
        }

        findViewById<Button>(R.id.free_coins).setOnClickListener {
            showRewardedAD()
        }
    }

    override fun onResume() {
        super.onResume()

        updateScore()
        updateUI()
    }

    override fun onClick(v: View?) {
        // Any view other than skin 1's starts skin 2.
        if(skin1.view == v) startGame(1)
        else startGame(2)
    }

    class GamePageAdapter(fragmentManager: FragmentManager, private val games: ArrayList<LobbyItem>) : FragmentStatePagerAdapter(fragmentManager) {
        override fun getItem(position: Int): Fragment {
            return games[position]
        }

        override fun getCount(): Int {
            // Fixed at two to match the list; the arrow buttons rely on indices 0 and 1.
            return 2
        }
    }

    // Skin 2 is bought once for UNLOCK_PRICE credits; returns whether it may be played
    private fun checkLock(): Boolean {
        val unlocked = Prefs.getIntFromPrefs("skin2", 0)
        if(unlocked == 0) {
            // Example: with the default 1500 credits, 1500 < 4000 shows the locked animation; with
            // 5000, the purchase leaves 1000.
            var credits = Prefs.getIntFromPrefs(getString(R.string.totalcredits), 1500)

            if(credits < UNLOCK_PRICE) {
                skin2.showClosedAnim()
                return false
            }
            onApplyReward(-UNLOCK_PRICE)

            // Once saved, later calls return true without charging again.
            Prefs.saveIntToPrefs("skin2", 1)

            updateUI()

            return true
        }
        return true
    }

    private fun updateScore() {
        var credits = Prefs.getIntFromPrefs(getString(R.string.totalcredits), 1500)
        findViewById<TextView>(R.id.balance).text = credits.toString()
    }

    private fun updateUI() {
        var unlocked = Prefs.getIntFromPrefs("skin2", 0)
        // This only unlocks; it never re-locks skin 2.
        if(unlocked != 0) skin2.setLocked(false)

        skin1.setLocked(false)
    }

    private fun startGame(idx: Int) {
        if(idx == 2 && !checkLock()) return

        startActivity(Intent(this, GameActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

            putExtra("skin", idx)
        })
    }

    /**
     * Negative rewards spend credits; a missing balance counts as 1500 before adding.
     */
    override fun onApplyReward(_reward: Int) {
        var credits = Prefs.getIntFromPrefs(getString(R.string.totalcredits), 1500)
        Prefs.saveIntToPrefs(getString(R.string.totalcredits), credits + _reward)

        updateScore()
    }
}
