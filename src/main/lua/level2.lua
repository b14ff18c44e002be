-- Level 2, the jungle (map point 1, game.enterGame(1)): as level 1, with a tank and a building
-- that sends out a grenade soldier (command 17). Won after KILLS enemy deaths, lost when the
-- player's death is over; grenade supplies to begin with.
local KILLS, MAP_ITEM = 8, 22
local killed, dying = 0, false

game.loadSound("bgm.ogg")
game.loadMap("level2.xmap", false, 0, false, nil)
local player = game.createActor{MainActor=true, animation="Player.xani", subclass=0,
	x=240, y=700, z=6, visable=true}
game.setCameraFocus(player)
game.awardPlayer{item={14, 4, 4}}

game.createActor({actortype=2, animation="bullet.xani"}, 14)
game.createActor({actortype=5, animation="blast.xani"}, 20)
game.createActor({actortype=6, animation="smoke.xani"}, 8)

createEnemy({actortype=0, subclass=0, animation="soldier.xani", Hp=6, MaxHp=6, drop=50, drop_prob=100,
	fire=fireTable(0, 1, 1, 6, -28)},
	{{15, 200, 400, 1, "right"}, {1, 10}, {2, 2}, {3, 8}, {1, 6}, {2, 2}, {16, 4}, {3, 8}, {16, 8}},
	1000, 3000)
createEnemy({actortype=0, subclass=0, animation="soldier.xani", Hp=6, MaxHp=6, drop=51, drop_prob=60,
	fire=fireTable(0, 1, 1, 6, -32)},
	{{15, 300, 470, 2, "right"}, {1, 10}, {2, 2}, {5, 420, 470, 2}, {1, 8}, {2, 2}, {5, 300, 470, 2}},
	1000, 4000)
createEnemy({actortype=0, subclass=0, animation="soldier.xani", Hp=6, MaxHp=6, fire=fireTable(0, 0, 1, 6, -24)},
	{{15, 420, 330, 0, "left"}, {1, 16}, {2, 3}, {13}}, 2000, 5000)
createEnemy({actortype=3, subclass=3, animation="armour.xani", Hp=25, MaxHp=25, drop=50, drop_prob=100,
	fire=fireTable(2, 0, 1, -30, -30)},
	{{15, 360, 400, 1, "left"}, {1, 20}, {2, 1}, {3, 8}, {1, 20}, {2, 1}, {16, 8}, {3, 8}, {16, 4}},
	1500, 4500)
createEnemy({actortype=4, subclass=0, animation="aeroplane.xani", Hp=12, MaxHp=12, fire=fireTable(0, 1, 1, 0, 14)},
	{{15, 240, 200, 1, "left"}, {1, 10}, {2, 3}, {3, 6}, {16, 8}, {3, 12}, {16, 4}, {3, 6}},
	3000, 6000)
-- sent out by the building (its command 17 schedules this list once)
local grenadier = createEnemy({actortype=0, subclass=1, animation="soldier.xani", Hp=6, MaxHp=6,
	fire=fireTable(1, 1, 1, 0, -24)},
	{{2, 2}, {16, 8}, {3, 8}, {1, 10}, {2, 2}, {16, 4}, {3, 8}})
local building = game.createActor{actortype=1, subclass=0, animation="building.xani", x=120, y=480, z=2,
	visable=true, Hp=30, MaxHp=30, Smoke=2, Fragment=7, drop=51, drop_prob=200, fire=fireTable(0, 0, 0, 0, -10)}
game.setCommand(building, {{1, 40}, {17, grenadier, 0, 200}})
game.scheduleCommand(building, 0, 1000)

game.sceneEffect{effect=1, color=0xc0d0c0, frequence=2}
game.dialog{Height=200, dialog={{name="指挥官", content="丛林里有坦克和直升机。小心那座房子，里面还藏着敌人。"},
	{name="士兵", content="明白！消灭八个敌人，夺取基地地图。"}}}
game.tip{x=40, y=300, tip="小心：房子里会冲出投弹兵。", color=0xffffff}

function event(code, a, b)
	if code ~= 2 then return end
	if a == player then
		-- Player.changeState sends no event for state 8 and ignores every state but 0 once the
		-- game is over, so the level is lost where the death ends: state 0 after dying (7).
		if b == 7 then dying = true elseif b == 0 and dying then game.gameOver(false) end
		return
	end
	if b ~= 7 or dying then return end
	killed = killed + 1
	game.awardPlayer{exp=10}
	if killed == KILLS then
		game.awardPlayer{exp=50, item={MAP_ITEM}}
		game.gameOver(true)
	end
end
