-- 物品表：id 见 Item.java；add 为弹药数或回复量，cost 为商店价格（经验），actid 为 Item.xani 的动作
-- 弹药 id+10 即补充的枪；70 起为荣誉（未获得时显示动作 26）
ITEMS = {
	animation_file = "Item.xani",
	{id = 1, name = "机枪弹药", desc = "补充机枪子弹100发。", add = 100, cost = 50, actid = 0},
	{id = 2, name = "速射枪弹药", desc = "补充速射枪子弹100发。", add = 100, cost = 80, actid = 1},
	{id = 3, name = "霰弹枪弹药", desc = "补充霰弹枪子弹40发。", add = 40, cost = 60, actid = 2},
	{id = 4, name = "手雷补给", desc = "补充手雷5枚。", add = 5, cost = 60, actid = 3},
	{id = 10, name = "冲锋枪", desc = "初始武器，子弹无限。", add = 0, cost = 0, actid = 4},
	{id = 11, name = "机枪", desc = "连发，威力较大。", add = 0, cost = 300, actid = 5},
	{id = 12, name = "速射枪", desc = "每次射出两发子弹。", add = 0, cost = 500, actid = 6},
	{id = 13, name = "霰弹枪", desc = "近距离威力巨大，射速较慢。", add = 0, cost = 800, actid = 7},
	{id = 14, name = "手雷", desc = "副武器，开火时自动投出。", add = 0, cost = 400, actid = 8},
	{id = 21, name = "丛林地图", desc = "标出前往丛林的道路。", add = 0, cost = 500, actid = 9},
	{id = 22, name = "基地地图", desc = "标出敌人基地的位置。", add = 0, cost = 800, actid = 10},
	{id = 50, name = "急救包", desc = "回复生命50点。", add = 50, cost = 100, actid = 11},
	{id = 51, name = "灵魂药剂", desc = "回复灵魂30点。", add = 30, cost = 100, actid = 12},
	{id = 70, name = "初战告捷", desc = "完成第一个关卡。", add = 0, cost = 0, actid = 13},
	{id = 71, name = "百人斩", desc = "累计消灭100个僵尸。", add = 0, cost = 0, actid = 14},
	{id = 72, name = "神枪手", desc = "获得全部枪械。", add = 0, cost = 0, actid = 15},
	{id = 73, name = "拾荒者", desc = "拾取50件物品。", add = 0, cost = 0, actid = 16}
}
