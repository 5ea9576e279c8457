/*
 * Runs timed item-collection events ("deliveries") for players, loaded from the plugin config and
 * driven by a repeating tick. tick() starts each enabled delivery at its configured clock times
 * and days, sends lead-time notices, ends runs past endsAt and may start a random emergency run.
 * deliver() takes matching items from a player's inventory into progress tracked per player, per
 * town or for everyone. Once the targets are met, complete() pays rewards right away or queues
 * pending entries for offline players, which claimPending() later pays against the run they came
 * from. Every change to run state is saved through the plugin's data store.
 */
package com.alvevia;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public final class DeliveryManager {
    private final AlveViaPlugin plugin;
    /**
     * Keyed by delivery id; the linked map keeps config order for listing and for the emergency
     * candidate order.
     */
    private final Map<String, Delivery> deliveries = new LinkedHashMap<>();
    /**
     * Holds "id:date:HH:mm" keys so each scheduled slot starts once even though tick runs many
     * times within that minute.
     */
    private final Set<String> startedSlots = new HashSet<>();
    /**
     * Holds the slot key plus ":minutes", so each lead time of a slot is announced once per day.
     */
    private final Set<String> announcedSlots = new HashSet<>();
    /**
     * In-memory reward keys; a key already here returns early, before the data store's own
     * one-time claim is asked.
     */
    private final Set<String> rewarded = new HashSet<>();
    /**
     * lastEmergencyMinute limits the emergency roll to once per formatted minute; zone sets the
     * clock used for schedule times and days.
     */
    private String lastEmergencyMinute = ""; private ZoneId zone;

    /**
     * An invalid configured timezone falls back to the same default zone rather than failing
     * construction.
     */
    public DeliveryManager(AlveViaPlugin plugin) { this.plugin = plugin; try { zone = ZoneId.of(plugin.getConfig().getString("timezone", "Europe/Istanbul")); } catch (Exception ignored) { zone = ZoneId.of("Europe/Istanbul"); } load(); }
    private void load() {
        // With no deliveries section, the map stays empty and nothing is ever scheduled.
        ConfigurationSection root = plugin.getConfig().getConfigurationSection("deliveries"); if (root == null) return;
        // Disabled entries load too, so their editor can turn them on; the schedule tick and the
        // emergency roll skip them. Unknown types fall back to SHARED, and unknown materials or
        // non-positive amounts are dropped. Custom items are kept with amount 1 and used for matching.
        for (String id : root.getKeys(false)) { ConfigurationSection s = root.getConfigurationSection(id); if (s == null) continue; Delivery.Type type; try { type = Delivery.Type.valueOf(s.getString("type", "SHARED").toUpperCase(Locale.ROOT)); } catch (Exception ignored) { type = Delivery.Type.SHARED; } Map<Material,Integer> req = new LinkedHashMap<>(); ConfigurationSection r = s.getConfigurationSection("requirements"); if (r != null) for (String k : r.getKeys(false)) { Material mat = Material.matchMaterial(k); if (mat != null && r.getInt(k) > 0) req.put(mat, r.getInt(k)); } Delivery loaded = new Delivery(id, type, req); deliveries.put(id, loaded); ConfigurationSection custom = s.getConfigurationSection("requirement-items"); if (custom != null) for (String k : custom.getKeys(false)) { Material mat = Material.matchMaterial(k); ItemStack item = custom.getItemStack(k); if (mat != null && item != null) { item.setAmount(1); loaded.requirementItems.put(mat, item); } } }
    }

    /**
     * Meant to be called repeatedly; each call compares the current minute in the configured zone
     * with every delivery's slots.
     */
    public void tick() {
        // Seconds and nanos are cut to zero so the minute difference and the equality check below
        // compare whole minutes.
        ZonedDateTime now = ZonedDateTime.now(zone).withSecond(0).withNano(0); String date = now.toLocalDate().toString();
        for (Delivery d : deliveries.values()) {
            // Disabled deliveries are skipped before the expiry check, so an active run of a
            // disabled delivery is not expired here.
            if (!plugin.getConfig().getBoolean("deliveries." + d.id + ".enabled", true)) continue; if (d.active && Instant.now().isAfter(d.endsAt)) expire(d);
            List<String> times = plugin.getConfig().getStringList("deliveries." + d.id + ".times"); List<String> days = plugin.getConfig().getStringList("deliveries." + d.id + ".days");
            // An empty days list means every day; otherwise the weekday name must match, ignoring
            // case, e.g. "monday".
            if (!days.isEmpty() && days.stream().noneMatch(day -> day.equalsIgnoreCase(now.getDayOfWeek().name()))) continue;
            // Each time entry is handled on its own; a malformed value like "25:00" throws and
            // only that entry is skipped. until is the minutes from now to today's slot: at 17:50
            // with "18:00" it is 10, so 10 in announce-before-minutes sends one notice. The start
            // fires when the clock equals the slot time and the key is new.
            for (String t : times) { try { LocalTime time = LocalTime.parse(t, DateTimeFormatter.ofPattern("HH:mm")); String key = d.id + ":" + date + ":" + t; long until = Duration.between(now.toLocalDateTime(), LocalDateTime.of(now.toLocalDate(), time)).toMinutes(); if (plugin.getConfig().getIntegerList("announce-before-minutes").contains((int) until)) { String slot = key + ":" + until; if (announcedSlots.add(slot)) for (Player p : Bukkit.getOnlinePlayers()) plugin.languages().send(p, "upcoming", "%name%", displayName(d, p), "%minutes%", DurationText.format(until, plugin.languages().language(p))); } if (now.toLocalTime().equals(time) && startedSlots.add(key)) start(d); } catch (Exception ignored) {} }
        }
        // Keys from earlier days are dropped by a substring check on today's date so both sets
        // stay small; the emergency roll runs after the scheduled starts.
        startedSlots.removeIf(k -> !k.contains(date)); announcedSlots.removeIf(k -> !k.contains(date)); tryEmergency(now);
    }

    /**
     * Resets all per-run state; shared progress keeps its material keys at zero, and cleared
     * scaled targets are recomputed for the new run. The end time is saved before the start notice
     * goes out.
     */
    public void start(Delivery d) { d.active = true; d.emergency=false; d.testMode=false; d.sharedProgress.replaceAll((k,v) -> 0); d.personalProgress.clear(); d.contributions.clear(); d.completedPlayers.clear(); d.groupContributions.clear(); d.acceptedGroups.clear(); d.winningTown=null; d.scaledRequirements.clear(); long minutes = plugin.getConfig().getLong("deliveries." + d.id + ".duration-minutes", 60); d.endsAt = Instant.now().plus(Duration.ofMinutes(minutes)); plugin.dataStore().save(deliveries.values()); for (Player p : Bukkit.getOnlinePlayers()) plugin.languages().send(p, "started", "%name%", displayName(d, p), "%minutes%", DurationText.format(minutes, plugin.languages().language(p))); }
    /**
     * testMode is set after start() because start() resets it to false; reward() then pays nothing
     * for this run.
     */
    public void startTest(Delivery d) { start(d); d.testMode=true; plugin.dataStore().save(deliveries.values()); }

    private void tryEmergency(ZonedDateTime now) {
        if (!plugin.feature("emergency-deliveries")) return;
        // Calls in the same minute return here, so the random roll happens at most once per
        // minute.
        String minute = now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd-HH-mm")); if (minute.equals(lastEmergencyMinute)) return;
        // Only rolls when no delivery is active; with chance 0.02, a random value above 0.02
        // returns, leaving about a 2% start chance per minute.
        lastEmergencyMinute=minute; if (!active().isEmpty() || Math.random() > plugin.getConfig().getDouble("emergency.chance-per-minute", 0.02)) return;
        // Enabled deliveries with at least one requirement are the candidates; one is picked
        // uniformly.
        List<Delivery> candidates = deliveries.values().stream().filter(d -> plugin.getConfig().getBoolean("deliveries." + d.id + ".enabled", true)).filter(d -> !d.requirements.isEmpty()).toList(); if (candidates.isEmpty()) return;
        // The delivery is started normally, then the emergency flag and the shorter end time from
        // emergency.duration-minutes replace start()'s values and are saved again.
        Delivery d = candidates.get(ThreadLocalRandom.current().nextInt(candidates.size())); start(d); long m = plugin.getConfig().getLong("emergency.duration-minutes",15); d.emergency=true; d.endsAt=Instant.now().plus(Duration.ofMinutes(m)); plugin.dataStore().save(deliveries.values()); for (Player p: Bukkit.getOnlinePlayers()) plugin.languages().send(p,"emergency-started","%name%",displayName(d,p),"%minutes%",DurationText.format(m,plugin.languages().language(p)));
    }
    /**
     * Marks the run as failed in history when that feature is on, then tells every online player.
     */
    private void expire(Delivery d) { d.active=false; if (plugin.feature("history")) plugin.dataStore().recordHistory(d.id,false); plugin.dataStore().save(deliveries.values()); for (Player p:Bukkit.getOnlinePlayers()) plugin.languages().send(p,"expired","%name%",displayName(d,p)); }
    public List<Delivery> active() { return deliveries.values().stream().filter(d -> d.active).toList(); }
    /**
     * Town deliveries are hidden from players without a town; personal and town ones disappear
     * once the player's key completed them, while shared ones stay listed.
     */
    public List<Delivery> active(Player player) {
        return deliveries.values().stream().filter(d -> d.active).filter(d -> { UUID key = progressKey(player, d); return key != null && (d.type == Delivery.Type.SHARED || !d.completedBy(key)); }).toList();
    }
    public Collection<Delivery> all() { return deliveries.values(); }
    public Delivery find(String id) { return deliveries.get(id); }
    /**
     * Looks up a per-language name and falls back to the delivery id.
     */
    public String displayName(Delivery d, CommandSender sender) { String lang=plugin.languages().language(sender); return plugin.getConfig().getString("deliveries." + d.id + ".name." + lang, d.id); }
    public String description(Delivery d, CommandSender sender) { String lang=plugin.languages().language(sender); return plugin.getConfig().getString("deliveries." + d.id + ".description." + lang, ""); }

    /**
     * Starts a new delivery with one requirement clamped to at least 1, worth 1 contribution point
     * per item.
     */
    public Delivery create(Material material, int amount) { Delivery d=createEmpty(); d.requirements.put(material, Math.max(1,amount)); d.sharedProgress.put(material,0); plugin.getConfig().set("deliveries." + d.id + ".requirements." + material.name(), Math.max(1,amount)); plugin.getConfig().set("deliveries." + d.id + ".contribution-points." + material.name(), 1); plugin.saveConfig(); return d; }

    /**
     * The id comes from the current milliseconds. Defaults are a daily, enabled, shared delivery
     * lasting 1440 minutes with no times, so it never starts on schedule until times are added.
     * With no requirements, it is also never an emergency candidate.
     */
    public Delivery createEmpty() { String id="delivery_" + System.currentTimeMillis(); Map<Material,Integer> req=new LinkedHashMap<>(); Delivery d=new Delivery(id,Delivery.Type.SHARED,req); deliveries.put(id,d); String p="deliveries." + id + "."; plugin.getConfig().set(p+"enabled", Boolean.TRUE); plugin.getConfig().set(p+"type","SHARED"); plugin.getConfig().set(p+"times", List.of()); plugin.getConfig().set(p+"days", List.of()); plugin.getConfig().set(p+"duration-minutes",1440); plugin.getConfig().set(p+"period","DAILY"); plugin.getConfig().set(p+"rewards.experience",0); plugin.getConfig().set(p+"rewards.commands", List.of()); plugin.getConfig().set(p+"rewards.items", List.of()); plugin.saveConfig(); return d; }
    /**
     * The config section's top-level values go under the new id; in memory, only type, a copy of
     * the requirements and clones of the custom items are carried over.
     */
    public Delivery cloneDelivery(Delivery source) { String id=source.id+"_copy_"+System.currentTimeMillis(); ConfigurationSection s=plugin.getConfig().getConfigurationSection("deliveries."+source.id); plugin.getConfig().set("deliveries."+id, s==null?Map.of():s.getValues(false)); plugin.saveConfig(); Delivery d=new Delivery(id,source.type,new LinkedHashMap<>(source.requirements)); source.requirementItems.forEach((m,i) -> d.requirementItems.put(m,i.clone())); deliveries.put(id,d); return d; }
    /**
     * The template section is written first and enabled is forced on; the delivery is then parsed
     * back from config the same way load() does.
     */
    public Delivery createFromTemplate(String name, Map<String,Object> section) { String id=name+"_"+System.currentTimeMillis(); plugin.getConfig().set("deliveries."+id, section); plugin.getConfig().set("deliveries."+id+".enabled",true); plugin.saveConfig(); Delivery.Type type; try { type=Delivery.Type.valueOf(plugin.getConfig().getString("deliveries."+id+".type","SHARED").toUpperCase(Locale.ROOT)); } catch(Exception e){type=Delivery.Type.SHARED;} Map<Material,Integer> req=new LinkedHashMap<>(); ConfigurationSection r=plugin.getConfig().getConfigurationSection("deliveries."+id+".requirements"); if(r!=null)for(String k:r.getKeys(false)){Material m=Material.matchMaterial(k); if(m!=null)req.put(m,r.getInt(k));} Delivery d=new Delivery(id,type,req); ConfigurationSection ci=plugin.getConfig().getConfigurationSection("deliveries."+id+".requirement-items"); if(ci!=null) for(String k:ci.getKeys(false)){Material m=Material.matchMaterial(k);ItemStack item=ci.getItemStack(k); if(m!=null&&item!=null){item.setAmount(1);d.requirementItems.put(m,item);} } deliveries.put(id,d); return d; }
    /**
     * ZoneId.of throws for an unknown zone name, leaving the current zone unchanged.
     */
    public void setZone(String zoneName) { zone=ZoneId.of(zoneName); }
    /**
     * Removes the delivery from memory and config and saves the remaining run state.
     */
    public void delete(Delivery d) { deliveries.remove(d.id); plugin.getConfig().set("deliveries."+d.id,null); plugin.saveConfig(); plugin.dataStore().save(deliveries.values()); }
    /**
     * Cycles SHARED to PERSONAL, then to TOWN only when the town integration is available,
     * otherwise back to SHARED; TOWN returns to SHARED.
     */
    public void toggleType(Delivery d) { d.type=switch(d.type){case SHARED->Delivery.Type.PERSONAL; case PERSONAL->plugin.towny().available()? Delivery.Type.TOWN : Delivery.Type.SHARED; case TOWN->Delivery.Type.SHARED;}; plugin.getConfig().set("deliveries."+d.id+".type", d.type.name()); plugin.saveConfig(); }

    /**
     * Synchronized so two hand-ins cannot both read the same missing amount. Returns the number of
     * items taken, or 0 when nothing was accepted.
     */
    public synchronized int deliver(Player player, Delivery delivery, Material material) {
        UUID key = progressKey(player, delivery); if (key == null) { plugin.languages().send(player,"no-town"); return 0; }
        // With contracts enabled, which is the default, a town must have accepted the contract
        // through acceptTownContract before its members can deliver.
        if (delivery.type == Delivery.Type.TOWN && plugin.getConfig().getBoolean("deliveries." + delivery.id + ".contracts-enabled", true) && !delivery.acceptedGroups.contains(key)) { plugin.languages().send(player, "contract-required"); return 0; }
        if (!delivery.active || !delivery.requirements.containsKey(material) || delivery.completedBy(key)) return 0;
        // Takes only what is still missing and actually held: goal 64, progress 50 and 20 held
        // take 14.
        Map<Material,Integer> progress = delivery.progress(key); int requestedGoal = targets(delivery, player, key).getOrDefault(material,0); int missing = requestedGoal - progress.getOrDefault(material,0); int held = count(player, delivery, material); int amount=Math.min(missing, held); if (amount<=0) return 0;
        // Contribution value is amount times the material's point weight, floored at 0; e.g. 14
        // items at weight 2 add 28 to the player's total and, for town runs, to the town's group
        // map.
        remove(player, delivery, material, amount); progress.merge(material, amount, Integer::sum); int weight=Math.max(0, plugin.getConfig().getInt("deliveries."+delivery.id+".contribution-points."+material.name(),1)); int value=amount*weight; delivery.contributions.merge(player.getUniqueId(), value, Integer::sum); if (delivery.type==Delivery.Type.TOWN) delivery.groupContributions.computeIfAbsent(key, ignored -> new LinkedHashMap<>()).merge(player.getUniqueId(), value, Integer::sum); if (delivery.type == Delivery.Type.TOWN) { TownyIntegration.TownRef town = plugin.towny().town(player); if (town != null) plugin.dataStore().addTownContribution(town.id(), town.name(), value); }
        // The completion check runs after saving, so the progress that finished the target is
        // already stored.
        plugin.feedback().delivered(player, delivery, material, amount); plugin.dataStore().addContribution(player.getUniqueId(), player.getName(), value); plugin.dataStore().checkPeriodRewards(player); plugin.dataStore().save(deliveries.values()); if (completeFor(delivery, player, key)) complete(player, delivery, key); return amount;
    }

    /**
     * Shared completion ends the run for everyone; personal and town completion only mark the
     * finishing key, so other players or towns can still finish.
     */
    private void complete(Player player, Delivery d, UUID key) {
        // Every contributor is paid: online players now, offline ones through a pending entry that
        // records this run's end time and share.
        if (d.type==Delivery.Type.SHARED) { d.active=false; if(plugin.feature("history")) plugin.dataStore().recordHistory(d.id,true); for(UUID u:d.contributions.keySet()){ Player online=Bukkit.getPlayer(u); if(online!=null) reward(online,d); else plugin.dataStore().addPending(u,pendingEntry(d,d.contributions,u));} plugin.dataStore().save(deliveries.values()); for(Player p:Bukkit.getOnlinePlayers()) plugin.languages().send(p,"completed","%name%",displayName(d,p)); }
        else if (d.type==Delivery.Type.PERSONAL) { d.completedPlayers.add(key); plugin.dataStore().save(deliveries.values()); reward(player,d); plugin.languages().send(player,"personal-completed"); }
        else { d.completedPlayers.add(key); Map<UUID,Integer> group=d.groupContributions.getOrDefault(key, Map.of()); for(UUID u:group.keySet()){ Player online=Bukkit.getPlayer(u); if(online!=null) reward(online,d); else plugin.dataStore().addPending(u,pendingEntry(d,group,u));} plugin.dataStore().save(deliveries.values()); TownyIntegration.TownRef town=plugin.towny().town(player); if(town!=null){int level=plugin.dataStore().addTownCompletion(town.id(),town.name()); plugin.towny().deposit(player, plugin.getConfig().getDouble("towny.bank-reward",1000)); for(Player p:Bukkit.getOnlinePlayers()) plugin.languages().send(p,"town-level-up","%town%",town.name(),"%level%",Integer.toString(level)); if(d.winningTown==null){d.winningTown=town.id(); plugin.towny().deposit(player,plugin.getConfig().getDouble("towny.competition-bonus",500)); for(Player p:Bukkit.getOnlinePlayers()) plugin.languages().send(p,"town-competition-winner","%town%",town.name());} } for(Player p:Bukkit.getOnlinePlayers()) plugin.languages().send(p,"town-delivery-completed","%town%", town==null?"?":town.name(),"%name%",displayName(d,p)); }
    }

    public Map<Material,Integer> progress(Delivery d, Player player) { UUID key=progressKey(player,d); return key==null?Map.of():d.progress(key); }
    /**
     * Without a key this falls back to the base requirement. With dynamic scaling, targets
     * multiplies each amount by max(1, 1+(members-1)*factor) and rounds up: 64 with 5 members and
     * factor 0.25 gives 64*2 = 128.
     */
    public int target(Delivery d, Player player, Material material) { UUID key=progressKey(player,d); return key==null?d.requirements.getOrDefault(material,0):targets(d,player,key).getOrDefault(material,0); }
    // Shared deliveries keep a single scaled target under the zero UUID
    private Map<Material,Integer> targets(Delivery d, Player player, UUID key) { if(!plugin.getConfig().getBoolean("deliveries."+d.id+".dynamic.enabled",false)) return d.requirements; UUID storeKey=d.type==Delivery.Type.SHARED?new UUID(0,0):key; return d.scaledRequirements.computeIfAbsent(storeKey,ignored->{ int members=d.type==Delivery.Type.TOWN?Math.max(1,plugin.towny().residentCount(player)):(d.type==Delivery.Type.SHARED?Math.max(1,Bukkit.getOnlinePlayers().size()):1); double factor=plugin.getConfig().getDouble("deliveries."+d.id+".dynamic.per-member-factor",.25); double multiplier=Math.max(1,1+(members-1)*factor); Map<Material,Integer> result=new LinkedHashMap<>(); d.requirements.forEach((m,v)->result.put(m,Math.max(1,(int)Math.ceil(v*multiplier)))); return result; }); }
    /**
     * True only when every target material's progress has reached its target, so a material with
     * no progress counts as 0.
     */
    private boolean completeFor(Delivery d, Player player, UUID key) { Map<Material,Integer> p=d.progress(key); return targets(d,player,key).entrySet().stream().allMatch(e->p.getOrDefault(e.getKey(),0)>=e.getValue()); }
    /**
     * Shared and personal progress is keyed by the player's UUID, town progress by the town id;
     * null means the player has no town.
     */
    public UUID progressKey(Player player, Delivery d) { if (d.type==Delivery.Type.SHARED || d.type==Delivery.Type.PERSONAL) return player.getUniqueId(); TownyIntegration.TownRef t = plugin.towny().town(player); return t==null?null:t.id(); }
    /**
     * Only a mayor can accept, and only for an active town delivery. A repeat accept neither saves
     * nor notifies again, but still confirms to the player.
     */
    public boolean acceptTownContract(Player player, Delivery delivery) { if (delivery.type != Delivery.Type.TOWN || !delivery.active) return false; TownyIntegration.TownRef town=plugin.towny().town(player); if (town == null) { plugin.languages().send(player,"no-town"); return false; } if (!plugin.towny().isMayor(player)) { plugin.languages().send(player,"town-contract-mayor-only"); return false; } if (delivery.acceptedGroups.add(town.id())) { plugin.dataStore().save(deliveries.values()); plugin.notifications().notifyTownContract(player, delivery, town); } plugin.languages().send(player,"town-contract-accepted"); return true; }
    /**
     * The key uses the run's end time, so a player is paid at most once per run. A contribution
     * bonus on top of the base XP follows the player's share: 100 XP with 30 of 120 points and
     * multiplier 1 adds 25, giving 125.
     */
    private void reward(Player player, Delivery d) { if(d.testMode){ plugin.languages().send(player,"test-no-reward"); return; } String key=d.id+":"+d.endsAt+":"+player.getUniqueId(); String safeKey=Base64.getUrlEncoder().withoutPadding().encodeToString(key.getBytes(StandardCharsets.UTF_8)); if(!rewarded.add(key) || !plugin.dataStore().claimRewardOnce(safeKey)) return; String p="deliveries."+d.id+".rewards."; int xp=plugin.getConfig().getInt(p+"experience",0); if(plugin.feature("contribution-rewards") && d.type!=Delivery.Type.PERSONAL && xp>0){ Map<UUID,Integer> map=d.contributions; if(d.type==Delivery.Type.TOWN){TownyIntegration.TownRef t=plugin.towny().town(player); if(t!=null) map=d.groupContributions.getOrDefault(t.id(),Map.of());} int total=map.values().stream().mapToInt(Integer::intValue).sum(); double ratio=total==0?0:((double)map.getOrDefault(player.getUniqueId(),0)/total); xp+=(int)Math.round(xp*ratio*plugin.getConfig().getDouble("contribution-rewards.bonus-xp-multiplier",1)); }
        // The streak bonus is streak times the step bonus, e.g. streak 3 at 25 adds 75. Commands
        // run as console with %player% replaced, and items that do not fit are dropped at the
        // player's location.
        if(plugin.feature("weekly-streaks")){int streak=plugin.dataStore().advanceWeeklyStreak(player.getUniqueId());int bonus=streak*plugin.getConfig().getInt("weekly-streak.bonus-xp-per-step",25);xp+=bonus;plugin.languages().send(player,"streak-bonus","%streak%",Integer.toString(streak),"%xp%",Integer.toString(bonus));} if(xp>0) player.giveExp(xp); if(plugin.feature("vault-economy")) plugin.depositMoney(player, plugin.getConfig().getDouble(p+"money",0)); for(String c:plugin.getConfig().getStringList(p+"commands")) Bukkit.dispatchCommand(Bukkit.getConsoleSender(), c.replace("%player%", player.getName())); for(Object o:plugin.getConfig().getList(p+"items", List.of())) { if(o instanceof ItemStack item){ var left=player.getInventory().addItem(item.clone()); left.values().forEach(i->player.getWorld().dropItemNaturally(player.getLocation(),i)); } }
        if(plugin.feature("random-rewards")) giveRandomRewards(player,p); plugin.feedback().completed(player); plugin.languages().send(player,"reward-claimed"); }
    /**
     * chance is a percentage checked per entry, so several entries can win at once: chance 25 wins
     * when the roll times 100 is at most 25. Entries without a numeric chance or an ItemStack item
     * are skipped.
     */
    private void giveRandomRewards(Player player,String path){for(Map<?,?> entry:plugin.getConfig().getMapList(path+"random-items")){Object ch=entry.get("chance"),item=entry.get("item");if(ch instanceof Number n&&item instanceof ItemStack st&&!(Math.random()*100>n.doubleValue())){var left=player.getInventory().addItem(st.clone());left.values().forEach(i->player.getWorld().dropItemNaturally(player.getLocation(),i));plugin.languages().send(player,"random-reward-won");}}}

    /**
     * Pending entries whose delivery no longer exists are skipped. An entry "id|endsAt|testMode|
     * points|total" pays with its own run's end time, test flag and share, whatever run is on now.
     */
    public void claimPending(Player player) { for (String s:plugin.dataStore().takePending(player.getUniqueId())){String[] run=s.split("\\|"); Delivery d=deliveries.get(run[0]); if(d!=null) reward(player,run.length==5?pastRun(d,player,run):d);} }
    /**
     * Builds "id|endsAt|testMode|points|total", e.g. "mine|<instant>|false|30|120", with the total
     * summed over the given map.
     */
    private String pendingEntry(Delivery d, Map<UUID,Integer> map, UUID u) { return d.id+"|"+d.endsAt+"|"+d.testMode+"|"+map.getOrDefault(u,0)+"|"+map.values().stream().mapToInt(Integer::intValue).sum(); }
    /**
     * Rebuilds the old run so reward() uses its end time as the dedupe key. The other players'
     * points go under the zero UUID so the ratio holds: 30 and 90 give 30/120.
     */
    private Delivery pastRun(Delivery d, Player player, String[] run) { Delivery past=new Delivery(d.id,d.type,d.requirements); past.endsAt=Instant.parse(run[1]); past.testMode=Boolean.parseBoolean(run[2]); int points=Integer.parseInt(run[3]); Map<UUID,Integer> share=Map.of(player.getUniqueId(),points,new UUID(0,0),Integer.parseInt(run[4])-points); past.contributions.putAll(share); TownyIntegration.TownRef t=plugin.towny().town(player); if(t!=null) past.groupContributions.put(t.id(),share); return past; }
    /**
     * A configured custom item must match with isSimilar; otherwise any stack of the material
     * counts. Only storage slots are summed.
     */
    private int count(Player p, Delivery d, Material m) { ItemStack custom=d.requirementItems.get(m); return Arrays.stream(p.getInventory().getStorageContents()).filter(Objects::nonNull).filter(i -> custom==null?i.getType()==m:i.isSimilar(custom)).mapToInt(ItemStack::getAmount).sum(); }
    /**
     * Lowers stack amounts in slot order until amount is taken; deliver() caps amount at count(),
     * so enough matching items exist.
     */
    private void remove(Player p, Delivery d, Material m, int amount) { ItemStack custom=d.requirementItems.get(m); int left=amount; for(ItemStack item:p.getInventory().getStorageContents()){ if(item!=null && (custom==null?item.getType()==m:item.isSimilar(custom))){int take=Math.min(left,item.getAmount()); item.setAmount(item.getAmount()-take); left-=take; if(left==0) return;} } }
}
