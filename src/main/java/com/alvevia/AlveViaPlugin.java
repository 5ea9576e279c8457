/*
 * Boots the delivery plugin and wires its services together. onEnable first saves the default
 * config and builds the language service, data store and delivery manager, then loads the stored
 * deliveries into the manager. It then builds the remaining services and menus, each given this
 * plugin so they can reach one another through the accessors below. Afterwards it registers the
 * event listeners, binds both command names to one DeliveryCommand, starts the timers, hooks
 * optional PlaceholderAPI and Vault support and places the NPC. Players reach the main menu by
 * right-clicking that tagged villager, and onDisable writes the deliveries back before the store
 * closes.
 */
package com.alvevia;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.server.PluginEnableEvent;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Creates every service and menu, joins them to the server and hands them out to each other.
 */
public final class AlveViaPlugin extends JavaPlugin implements Listener {
    /**
     * Every field is set in onEnable and stays null until it runs, so the accessors are only
     * usable after enabling.
     */
    private LanguageService languages; private DataStore dataStore; private DeliveryManager deliveries; private TownyIntegration towny;
    private AuditLog audit; private FeedbackService feedback; private NotificationService notifications; private BossBarService bossBars;
    private MenuListener menu; private AdminDashboard dashboard; private AdminMenu adminMenu; private EditorMenu editorMenu; private CreationWizard creationWizard;
    private ConfirmationMenu confirmations; private CalendarMenu calendarMenu; private FeatureMenu featureMenu; private TownSettingsMenu townSettings;
    private ContributionPeriodMenu periodRewards; private SettingsMenu settingsMenu; private TemplateMenu templateMenu; private StatsMenu statsMenu;
    private RewardMenu rewardMenu; private RequirementMenu requirementMenu; private PeriodPresetMenu periodPresetMenu;
    /**
     * npcKey is the persistent-data tag that marks the delivery villager. Both spawnNpc and
     * onNpcClick look entities up by it.
     */
    private DeliveryExpansion expansion; private Economy economy; private NamespacedKey npcKey;

    @Override public void onEnable() {
        // saveDefaultConfig writes config.yml only when none exists yet, so values already set by
        // the server owner are kept.
        saveDefaultConfig(); npcKey = new NamespacedKey(this, "delivery_npc");
        // The manager has to exist before load, because the store fills in the deliveries it gets
        // from deliveries.all().
        languages = new LanguageService(this); dataStore = new DataStore(this); deliveries = new DeliveryManager(this); dataStore.load(deliveries.all());
        towny = new TownyIntegration(this); audit = new AuditLog(this); feedback = new FeedbackService(this); notifications = new NotificationService(this); bossBars = new BossBarService(this);
        menu = new MenuListener(this); dashboard = new AdminDashboard(this); adminMenu = new AdminMenu(this); editorMenu = new EditorMenu(this); creationWizard = new CreationWizard(this);
        confirmations = new ConfirmationMenu(this); calendarMenu = new CalendarMenu(this); featureMenu = new FeatureMenu(this); townSettings = new TownSettingsMenu(this);
        periodRewards = new ContributionPeriodMenu(this); settingsMenu = new SettingsMenu(this); templateMenu = new TemplateMenu(this); statsMenu = new StatsMenu(this);
        rewardMenu = new RewardMenu(this); requirementMenu = new RequirementMenu(this); periodPresetMenu = new PeriodPresetMenu(this);
        // The plugin itself is in the list for its join, NPC-click and plugin-enable handlers. The
        // LocalizedCommandListener is created inline and kept only by the plugin manager.
        for (Listener listener : new Listener[]{this, menu, dashboard, adminMenu, editorMenu, creationWizard, confirmations, calendarMenu, featureMenu, townSettings, periodRewards, settingsMenu, templateMenu, statsMenu, rewardMenu, requirementMenu, periodPresetMenu, audit, new LocalizedCommandListener(this)}) getServer().getPluginManager().registerEvents(listener, this);
        DeliveryCommand command = new DeliveryCommand(this);
        // getCommand returns null for a name the plugin does not declare, so both names must be
        // present in plugin.yml. They share one object for running and for tab completion.
        for (String name : new String[]{"delivery", "teslimat"}) { getCommand(name).setExecutor(command); getCommand(name).setTabCompleter(command); }
        // One tick of the schedule and the boss bars every second, a database backup every hour.
        getServer().getScheduler().runTaskTimer(this, () -> { deliveries.tick(); bossBars.update(); }, 20L, 20L);
        // With an initial delay equal to the period, the first backup runs an hour after enabling,
        // not at startup.
        getServer().getScheduler().runTaskTimer(this, dataStore::backup, 72000L, 72000L);
        // This runs last because spawnNpc reads the NPC name through the language service, and the
        // hooks need the feature flags from the loaded config.
        refreshIntegrations(); spawnNpc();
    }

    @Override public void onDisable() {
        // Returns at once when onEnable never got as far as building the data store.
        if (dataStore == null) return;
        // Saving comes before dataStore.close, since the deliveries are written through the store
        // while it is still open.
        dataStore.save(deliveries.all()); bossBars.close(); dataStore.close();
        if (expansion != null) { expansion.unregister(); expansion = null; }
    }

    public LanguageService languages() { return languages; }
    public DeliveryManager deliveries() { return deliveries; }
    public DataStore dataStore() { return dataStore; }
    public TownyIntegration towny() { return towny; }
    public AuditLog audit() { return audit; }
    public FeedbackService feedback() { return feedback; }
    public NotificationService notifications() { return notifications; }
    public MenuListener menu() { return menu; }
    public AdminDashboard dashboard() { return dashboard; }
    public AdminMenu adminMenu() { return adminMenu; }
    public EditorMenu editorMenu() { return editorMenu; }
    public CreationWizard creationWizard() { return creationWizard; }
    public ConfirmationMenu confirmations() { return confirmations; }
    public CalendarMenu calendarMenu() { return calendarMenu; }
    public FeatureMenu featureMenu() { return featureMenu; }
    public TownSettingsMenu townSettings() { return townSettings; }
    public ContributionPeriodMenu periodRewards() { return periodRewards; }
    public SettingsMenu settingsMenu() { return settingsMenu; }
    public TemplateMenu templateMenu() { return templateMenu; }
    public StatsMenu statsMenu() { return statsMenu; }
    public RewardMenu rewardMenu() { return rewardMenu; }
    public RequirementMenu requirementMenu() { return requirementMenu; }
    public PeriodPresetMenu periodPresetMenu() { return periodPresetMenu; }

    /**
     * Reads features.<key>. A key that neither config.yml nor the bundled defaults define reads as
     * false.
     */
    public boolean feature(String key) { return getConfig().getBoolean("features." + key); }

    /**
     * Registers the placeholder expansion and takes Vault's economy when their plug-ins are present
     * and their features on; turning a feature off drops the hook again.
     */
    public void refreshIntegrations() {
        boolean placeholders = getServer().getPluginManager().isPluginEnabled("PlaceholderAPI") && feature("placeholderapi");
        // The null checks make this idempotent: repeated calls register the expansion once and
        // unregister it only if it is held.
        if (placeholders && expansion == null) { expansion = new DeliveryExpansion(this); expansion.register(); }
        else if (!placeholders && expansion != null) { expansion.unregister(); expansion = null; }
        // The economy is cleared on every call, so turning vault-economy off or losing the
        // provider makes depositMoney do nothing.
        economy = null;
        if (getServer().getPluginManager().isPluginEnabled("Vault") && feature("vault-economy")) { RegisteredServiceProvider<Economy> provider = getServer().getServicesManager().getRegistration(Economy.class); if (provider != null) economy = provider.getProvider(); }
    }

    /**
     * Zero and negative amounts are ignored, as are all deposits while no economy is hooked.
     */
    public void depositMoney(Player player, double amount) { if (economy != null && amount > 0) economy.depositPlayer(player, amount); }

    /**
     * Because spawnNpc removes tagged villagers first, moving the NPC leaves exactly one at the
     * new spot.
     */
    public void setNpcLocation(Location location) { getConfig().set("npc.location", location); saveConfig(); spawnNpc(); }

    /**
     * Removes every villager tagged as the delivery NPC, then places one at npc.location if set.
     */
    private void spawnNpc() {
        // Scans every loaded entity in every world and removes any that carry the tag, so reloads
        // or moves don't leave duplicates.
        for (World world : Bukkit.getWorlds()) for (Entity entity : world.getEntities()) if (entity.getPersistentDataContainer().has(npcKey, PersistentDataType.BYTE)) entity.remove();
        // With no stored location, or one whose world isn't loaded, the old NPC is removed and no
        // new one appears.
        Location location = getConfig().getLocation("npc.location"); if (location == null || location.getWorld() == null) return;
        Villager npc = (Villager) location.getWorld().spawnEntity(location, EntityType.VILLAGER);
        // With AI off the villager stays where it was placed. The name is resolved for the console
        // sender, so every player sees the same text.
        npc.setAI(false); npc.setInvulnerable(true); npc.setCustomName(languages.text(Bukkit.getConsoleSender(), "npc-name")); npc.setCustomNameVisible(true);
        // The tag is what later lets onNpcClick recognise this villager and spawnNpc remove it.
        npc.getPersistentDataContainer().set(npcKey, PersistentDataType.BYTE, (byte) 1);
    }

    /**
     * Pending deliveries are claimed before the join notice about active deliveries is sent.
     */
    @EventHandler public void onJoin(PlayerJoinEvent event) { deliveries.claimPending(event.getPlayer()); notifications.notifyActiveOnJoin(event.getPlayer()); }

    @EventHandler public void onNpcClick(PlayerInteractEntityEvent event) {
        if (!event.getRightClicked().getPersistentDataContainer().has(npcKey, PersistentDataType.BYTE)) return;
        // Cancelling stops the villager's own trade screen from opening in place of the delivery
        // menu.
        event.setCancelled(true); menu.open(event.getPlayer());
    }

    /**
     * Fires whenever any plugin enables, so PlaceholderAPI or Vault loading after this plugin
     * still get hooked.
     */
    @EventHandler public void onPluginEnable(PluginEnableEvent event) { refreshIntegrations(); }
}
