/*
 * Listens for Bukkit events that can change what a player holds, or where a light-giving item or
 * arrow exists, and keeps the DynamicLights tracker map in step. Player events recompute the
 * player's light from both hands through ShouldPlayerBeTracked. Item and projectile events call
 * startTracking or stopTracking on the entity, mostly only when EntityTracking is enabled. Where
 * the event fires before the inventory has changed, the check is scheduled one tick later on the
 * plugin so it reads the new hands. The handlers share only the static state in DynamicLights and
 * the plugin's flags.
 */
package net.fenbevio.gartia.dynamiclights;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.AbstractArrow;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.SpectralArrow;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockDispenseEvent;
import org.bukkit.event.entity.EntityCombustEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityDropItemEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.ItemDespawnEvent;
import org.bukkit.event.entity.ItemMergeEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryPickupItemEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Most handlers use MONITOR priority with ignoreCancelled false, so they run last and also run for
 * cancelled events.
 */
public class DLEvents implements Listener {

    /**
     * Supplies the enttrack flag and serves as the owning plugin for delayed tasks.
     */
    DynamicLights dynamicLights;
    public DLEvents(DynamicLights dynamicLights) {
        this.dynamicLights = dynamicLights;
    }

    public void onEvent(Event e){
        String name = e.getEventName();
        if (name.equals("EntityAirChangeEvent")) {
            return;
        }
        if (name.equals("VehicleUpdateEvent")) {
            return;
        }
        if (name.equals("EndermanAttackPlayerEvent")) {
            return;
        }
        if (name.equals("EntityJumpEvent")) {
            return;
        }
        if (name.equals("EntityPathfindEvent")) {
            return;
        }
        if (name.equals("PlayerNaturallySpawnCreaturesEvent")) {
            return;
        }
        if (name.equals("ServerTickStartEvent")) {
            return;
        }
        if (name.equals("ServerTickEndEvent")) {
            return;
        }
        if (name.equals("PlayerStatisticIncrementEvent")) {
            return;
        }
        if (name.equals("PreCreatureSpawnEvent")) {
            return;
        }
        if (name.equals("BlockPhysicsEvent")) {
            return;
        }
        if (name.equals("VehicleBlockCollisionEvent")) {
            return;
        }
        if (name.equals("EntityAddToWorldEvent")) {
            return;
        }
        if (name.equals("BatToggleSleepEvent")) {
            return;
        }
        if (name.equals("EntityChangeBlockEvent")) {
            return;
        }
        if (name.equals("SheepRegrowWoolEvent")) {
            return;
        }
        if (name.equals("EntityRemoveFromWorldEvent")) {
            return;
        }
        if (name.equals("BlockSpreadEvent")) {
            return;
        }
        if (name.equals("CreatureSpawnEvent")) {
            return;
        }
        if (name.equals("EntityAddToWorldEvent")) {
            return;
        }
        if (name.equals("EntityRegainHealthEvent")) {
            return;
        }
        if (name.equals("EntityChangeBlockEvent")) {
            return;
        }
        if (name.equals("SheepRegrowWoolEvent")) {
            return;
        }
        Bukkit.getLogger().info(name);
    }

    @EventHandler(ignoreCancelled = false, priority = EventPriority.MONITOR)
    public void onPrepareItemCraftEvent(PrepareItemCraftEvent e){
        if (e.getView().getPlayer() instanceof Player) {
            Player p = (Player) e.getView().getPlayer();
            // The crafting view's player is a HumanEntity, hence the Player check before both
            // current hands are re-evaluated.
            DynamicLights.ShouldPlayerBeTracked(p, p.getEquipment().getItemInMainHand(), p.getEquipment().getItemInOffHand());
        }
    }

    @EventHandler(ignoreCancelled = false, priority = EventPriority.MONITOR)
    public void onPlayerItemHeldEvent(PlayerItemHeldEvent e){
        // At this point the main hand still shows the old slot, so the newly selected slot is read
        // directly by index.
        DynamicLights.ShouldPlayerBeTracked(e.getPlayer(), e.getPlayer().getInventory().getItem(e.getNewSlot()), e.getPlayer().getEquipment().getItemInOffHand());
    }

    @EventHandler(ignoreCancelled = false, priority = EventPriority.MONITOR)
    public void onPlayerSwapHandItemsEvent(PlayerSwapHandItemsEvent e){
        // The hands hold their swapped items only after the event completes, so the check runs one
        // tick later.
        new BukkitRunnable() {
            @Override
            public void run() {
                Player p = e.getPlayer();
                DynamicLights.ShouldPlayerBeTracked(p, p.getEquipment().getItemInMainHand(), p.getEquipment().getItemInOffHand());
            }
        }.runTaskLater(dynamicLights, 1L);
    }

    @EventHandler(ignoreCancelled = false, priority = EventPriority.MONITOR)
    public void onPlayerDropItemEvent(PlayerDropItemEvent e){
        // With entity tracking off, only the player's own light is updated.
        if (!dynamicLights.enttrack) {
            DynamicLights.ShouldPlayerBeTracked(e.getPlayer(), e.getPlayer().getEquipment().getItemInMainHand(), e.getPlayer().getEquipment().getItemInOffHand());
            return;
        }
        ItemStack item = e.getItemDrop().getItemStack();
        // Drops that are not in DLItem are ignored by startTracking.
        DynamicLights.startTracking(e.getItemDrop(), item.getType());
        // The player is re-checked because the dropped stack may have been the light source in
        // hand.
        DynamicLights.ShouldPlayerBeTracked(e.getPlayer(), e.getPlayer().getEquipment().getItemInMainHand(), e.getPlayer().getEquipment().getItemInOffHand());
    }

    @EventHandler(ignoreCancelled = false, priority = EventPriority.MONITOR)
    public void onEntityDropItemEvent(EntityDropItemEvent e){
        // Drops by any entity, not just players, go through the same material lookup in
        // startTracking.
        if (!dynamicLights.enttrack) return;
        ItemStack item = e.getItemDrop().getItemStack();
        DynamicLights.startTracking(e.getItemDrop(), item.getType());
    }

    @EventHandler(ignoreCancelled = false, priority = EventPriority.MONITOR)
    public void onBlockDispenseEvent(BlockDispenseEvent e){
        if (!dynamicLights.enttrack) return;
        ItemStack item = e.getItem();
        if (item instanceof Entity) DynamicLights.startTracking((Entity) item, item.getType());
    }

    @EventHandler(ignoreCancelled = false, priority = EventPriority.MONITOR)
    public void onEntityPickup(EntityPickupItemEvent e){
        // The picked-up stack reaches the player's inventory only after the event, hence the
        // one-tick delay.
        if (e.getEntity() instanceof Player) {
            new BukkitRunnable() {
                @Override
                public void run() {
                    Player p = (Player) e.getEntity();
                    DynamicLights.ShouldPlayerBeTracked(p, p.getEquipment().getItemInMainHand(), p.getEquipment().getItemInOffHand());
                }
            }.runTaskLater(dynamicLights, 1L);
        }
        if (!dynamicLights.enttrack) return;
        // The item entity leaves the world, so its light is removed right away.
        DynamicLights.stopTracking(e.getItem());
    }

    @EventHandler(ignoreCancelled = false, priority = EventPriority.MONITOR)
    public void onPlayerJoinEvent(PlayerJoinEvent e) {
        Player p = e.getPlayer();
        // nottrackedplayers holds live Player objects, so a player who turned lighting off is
        // added back from the persisted UUID map on each join.
        if (DynamicLights.nottrackedplayersuuids.containsKey(p.getUniqueId())) DynamicLights.nottrackedplayers.add(p);
    }

    @EventHandler(ignoreCancelled = false, priority = EventPriority.MONITOR)
    public void onPlayerQuitEvent(PlayerQuitEvent e) {
        Player p = e.getPlayer();
        // Removing the player on quit keeps a stale Player object out of the list, and
        // stopTracking clears any light the player was carrying.
        if (DynamicLights.nottrackedplayers.contains(p)) DynamicLights.nottrackedplayers.remove(p);
        DynamicLights.stopTracking(e.getPlayer());
    }

    @EventHandler(ignoreCancelled = false, priority = EventPriority.MONITOR)
    public void onItemDespawnEvent(ItemDespawnEvent e){
        // Not gated by enttrack; stopTracking does nothing for an entity that was never tracked.
        DynamicLights.stopTracking(e.getEntity());
    }

    @EventHandler(ignoreCancelled = false, priority = EventPriority.MONITOR)
    public void onInventoryPickupItemEvent(InventoryPickupItemEvent e){
        if (!dynamicLights.enttrack) return;
        DynamicLights.stopTracking(e.getItem());
    }

    @EventHandler(ignoreCancelled = false, priority = EventPriority.MONITOR)
    public void onInventoryClickEvent(InventoryClickEvent e){
        // Only hotbar clicks can change what is held, so clicks in other slots are ignored.
        if (!e.getSlotType().equals(InventoryType.SlotType.QUICKBAR)) return;
        if (e.getWhoClicked() instanceof Player) {
            Player p = (Player) e.getWhoClicked();
            // The click is applied after the event, so the hands are read one tick later.
            new BukkitRunnable() {
                @Override
                public void run() {
                    DynamicLights.ShouldPlayerBeTracked(p, p.getEquipment().getItemInMainHand(), p.getEquipment().getItemInOffHand());
                }
            }.runTaskLater(dynamicLights, 1L);
        }
    }

    @EventHandler(ignoreCancelled = false, priority = EventPriority.MONITOR)
    public void onItemMergeEvent(ItemMergeEvent e){
        if (!dynamicLights.enttrack) return;
        // The merging item disappears into the target stack. The target is then tracked by its own
        // material, and startTracking replaces any tracker it already had.
        DynamicLights.stopTracking(e.getEntity());
        DynamicLights.startTracking(e.getTarget(), e.getTarget().getItemStack().getType());
    }

    @EventHandler(ignoreCancelled = false, priority = EventPriority.MONITOR)
    public void onEntityDeathEvent(EntityDeathEvent e){
        // Players are always untracked on death; other entities are untracked only when entity
        // tracking is on.
        if (!dynamicLights.enttrack && !(e.getEntity() instanceof Player)) return;
        DynamicLights.stopTracking(e.getEntity());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onItemBurn(EntityCombustEvent e){
        if (!dynamicLights.enttrack) return;
        // Only burning dropped items are untracked here; other burning entities keep any tracker
        // they have.
        if (e.getEntityType() == EntityType.DROPPED_ITEM) DynamicLights.stopTracking(e.getEntity());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onProjectileHitEvent(ProjectileHitEvent e){
        if (!dynamicLights.enttrack) return;
        // Only these arrow types are handled; other projectiles keep their tracker when they hit
        // something.
        if (e.getEntity() instanceof Arrow || e.getEntity() instanceof AbstractArrow || e.getEntity() instanceof SpectralArrow) {
            if (e.getHitEntity() == null) {
                // arrows stuck in blocks keep their light for a second
                new BukkitRunnable() {
                    @Override
                    public void run() {
                        DynamicLights.stopTracking(e.getEntity());
                    }
                }.runTaskLater(dynamicLights, 20);
                return;
            }
            // An arrow that hit an entity loses its light at once.
            DynamicLights.stopTracking(e.getEntity());
        }
    }

    @EventHandler
    public void onEntityShootBowEvent(EntityShootBowEvent e){
        if (!dynamicLights.enttrack) return;
        if (e.getEntity() instanceof LivingEntity) {
            // ARROW_FIRE is the Flame enchantment; its arrows are tracked at the LAVA_BUCKET level
            // from DLItem, which is 15 in the default table.
            if (e.getBow().containsEnchantment(Enchantment.ARROW_FIRE)) {
                DynamicLights.startTracking(e.getProjectile(), Material.LAVA_BUCKET);
            }
            else if ((e.getEntity() instanceof LivingEntity) && e.getBow().containsEnchantment(Enchantment.ARROW_FIRE)) {
                DynamicLights.startTracking(e.getProjectile(), Material.LAVA_BUCKET);
            }
        }
    }

    @EventHandler
    public void onEntityDamageByEntityEvent(EntityDamageByEntityEvent event) {
        if ((event.getDamager() instanceof Player) && (event.getEntity() instanceof Player)) {
            Player victim = (Player) event.getEntity();
            Player damager = (Player) event.getDamager();
            if ((damager.getInventory().getItemInHand().getType() == Material.DIAMOND_AXE) && (victim.getFireTicks() > 0)) {

            }
        }
    }

}
