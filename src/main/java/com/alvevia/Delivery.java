/*
 * Holds one delivery's requirements and all of its mutable progress, which other code changes
 * through public fields and DataStore persists. SHARED deliveries keep one progress map for
 * everyone, while the other types keep a per-player map that is created when first needed.
 * complete compares a player's progress against requirements.
 */
package com.alvevia;

import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public final class Delivery {
    public enum Type { SHARED, PERSONAL, TOWN }
    public final String id; public Type type; public final Map<Material,Integer> requirements;
    public final Map<Material,Integer> sharedProgress = new LinkedHashMap<>();
    public final Map<UUID,Map<Material,Integer>> personalProgress = new LinkedHashMap<>();
    public final Map<UUID,Integer> contributions = new LinkedHashMap<>();
    public final Set<UUID> completedPlayers = new LinkedHashSet<>();
    public final Map<UUID, Map<UUID,Integer>> groupContributions = new LinkedHashMap<>();
    public final Set<UUID> acceptedGroups = new LinkedHashSet<>();
    public UUID winningTown;
    public final Map<Material,ItemStack> requirementItems = new LinkedHashMap<>();
    public final Map<UUID,Map<Material,Integer>> scaledRequirements = new LinkedHashMap<>();
    public Instant endsAt; public boolean active, emergency, testMode;
    /**
     * sharedProgress is seeded with every required material at 0 for every type.
     */
    public Delivery(String id, Type type, Map<Material,Integer> requirements) { this.id = id; this.type = type; this.requirements = requirements; requirements.keySet().forEach(m -> sharedProgress.put(m, 0)); }
    /**
     * For non-shared types the map is created and stored on first access, with every required
     * material at 0.
     */
    public Map<Material,Integer> progress(UUID player) { if (type == Type.SHARED) return sharedProgress; return personalProgress.computeIfAbsent(player, k -> { Map<Material,Integer> map = new LinkedHashMap<>(); requirements.keySet().forEach(m -> map.put(m, 0)); return map; }); }
    /**
     * Checks the base requirements, not scaledRequirements. Example: IRON required 64 with 40
     * delivered gives false. An empty requirements map counts as complete.
     */
    public boolean complete(UUID player) { Map<Material,Integer> progress = progress(player); return requirements.entrySet().stream().allMatch(e -> progress.getOrDefault(e.getKey(), 0) >= e.getValue()); }
    public boolean completedBy(UUID player) { return completedPlayers.contains(player); }
}
