# Takes paths out of the pom's exclusion list (or puts them in with -x), run from the project root:
#   python3 tools/exclusions.py [-x] path...   (paths relative to src/main/java; a folder takes all below it)
import sys,re
args=sys.argv[1:]; add = args and args[0]=='-x'
if add: args=args[1:]
p=open('pom.xml').read()
m=re.search(r'(<excluded.sources>\n)(.*?)(    </excluded.sources>)',p,re.S)
items=[l.strip() for l in m.group(2).splitlines() if l.strip()]
for a in args:
    a=a.replace('src/main/java/','')
    if add:
        if a not in items: items.append(a)
    else:
        hits=[i for i in items if i==a or i.startswith(a.rstrip('/')+'/')]
        if not hits: print('not in list:',a)
        for h in hits: items.remove(h)
items.sort()
p=p[:m.start(2)]+''.join('      '+i+'\n' for i in items)+p[m.end(2):]
open('pom.xml','w').write(p)
print(len(items),'excluded')
