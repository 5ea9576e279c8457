// Stand-in for Bukkit's Sound, made for this project; not the real API.
package org.bukkit;

public enum Sound {
    BLOCK_BELL_USE, BLOCK_NOTE_BLOCK_BELL, ENTITY_EXPERIENCE_ORB_PICKUP, ENTITY_ITEM_PICKUP, ENTITY_VILLAGER_YES,
    UI_BUTTON_CLICK, UI_TOAST_CHALLENGE_COMPLETE
}
